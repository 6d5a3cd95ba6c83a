/*
 * Latches whether any point passed to detect lay inside the area; once true it stays true until
 * init(), and a null area never detects.
 */
package com.by.hw.util;

import android.graphics.Rect;

public class InnerPointDetector {

  private Rect area;
  private  boolean detected=false;

  public InnerPointDetector(Rect area){
      this.area=area;
  }
   public void setAbsArea(Rect abs){
       area=abs;
   }
   public void detect(int x,int y){

        if(detected==false&&area!=null){
            detected=area.contains(x,y);
        }
    }

   public void init(){

        detected=false;
    }
    public  boolean isDetected(){
       return  detected;
   }

}
