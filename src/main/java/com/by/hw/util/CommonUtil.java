/*
 * Static helpers for the pen drawing layer: rendering a view into a PNG, starting a process when
 * the ps listing lacks it, switching hardware drawing through ByHwProxy, mapping a 0–1 pressure to
 * a stroke width, and reading the app's version name. The pressure mapping scales pressure by 4096
 * and walks ascending bands, each with an inclusive lower bound and an exclusive upper bound.
 */
package com.by.hw.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.by.api.hw.ByHwProxy;
import com.by.hw.drawcomponent.ByNote;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommonUtil {
  public static final int BY_SHOW_SYSUI=1;

  /**
   * Draws the view at its current size onto a white ARGB_8888 bitmap and hands it to
   * NoteUtil.saveBitmapAsPng; a view not yet laid out has zero size, for which Bitmap.createBitmap
   * throws.
   */
  public static void saveViewAsPng(View viewToSaveAsPng, String savingPath){
	 
	 viewToSaveAsPng.setDrawingCacheEnabled(true);
	  viewToSaveAsPng.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
     viewToSaveAsPng.setDrawingCacheBackgroundColor(Color.WHITE);
     Bitmap bitmap = Bitmap.createBitmap (viewToSaveAsPng.getWidth(), viewToSaveAsPng.getHeight(),
             Bitmap.Config.ARGB_8888);
     Canvas canvas = new Canvas(bitmap);
     // Filling white first keeps transparent parts of the view white in the saved image.
     canvas.drawColor(Color.WHITE);
     viewToSaveAsPng.draw(canvas);
     NoteUtil.saveBitmapAsPng(bitmap, savingPath);
     viewToSaveAsPng.destroyDrawingCache();
  }
  public static void startIfFdTestIsDied(){
	  StringBuilder sb = new StringBuilder();
      Process process;
        try {
            // Lines of the ps output are joined with no separator and searched as one string; any
            // failure, including exec errors, is printed and swallowed.
            process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String psInfo = sb.toString();
            if(!psInfo.contains("fbtest")){
            	// The launched process is neither waited on nor read.
            	process = Runtime.getRuntime().exec("fbtest");
            }
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
  	
  }
  public static Boolean isReadyToDraw(){


    // Performs no checks; every caller is told drawing is ready.
    return true;
  }
 
  
  public static void drawEnable(){
	  // When the yccdraw tag is loggable at DEBUG, the call leaves the proxy untouched, so drawing
	  // stays in its current state.
	  if(Log.isLoggable("yccdraw",Log.DEBUG)){
		  return;
	  }
		  ByHwProxy.drawEnable();
		  
		  // Here enabling comes before clearing, while drawDisable clears first and then disables.
		  ByHwProxy.clearAll();
		  // The stack trace records which caller turned drawing on.
		  if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-circle", "drawEnable@"+Log.getStackTraceString(new Throwable()));
  }
  public static void drawDisable(){
		  ByHwProxy.clearAll();
		  ByHwProxy.drawDisable();
		  if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-circle", "drawDisable");
	  }

	
  
  /**
   * 返回笔迹宽度
   * @param pressure 压力值
   */
  public static float getStrokeWithThisPressure(double pressure){
	
	  // Uses the older table, whose widths run from 3 to 32.
	  return getStrokeWithThisPressureOld(pressure);
	    
	  
  
  }
  
  public static float getStrokeWithThisPressureNew(double pressure){
	  // Every branch below assigns stroke, so the initial 3 is never returned.
	  double  stroke= 3,
			  newPress=pressure*4096;
	
	  // Exact zero returns 0, and any positive value under 675 also maps to 0 in this table.
	  // Example: pressure 0.5 gives 2048, which lands in [1865,2100) and yields 13.
	  if(newPress==0){
    	 
    	  return 0;
      }else if(newPress>0&&newPress<675){
    	  stroke=0;
      }else if(newPress>=675&&newPress<1005){
    	  stroke=9;
      }
      
      else if(newPress>=1005&&newPress<1300){
    	  stroke=10;
      }else if(newPress>=1300&&newPress<1600){
    	  stroke=11;
      }else if(newPress>=1600&&newPress<1865){
    	  stroke=12;
      }else if(newPress>=1865&&newPress<2100){
    	  stroke=13;
      }else if(newPress>=2100&&newPress<2300){
    	  stroke=14;
      }else if(newPress>=2300&&newPress<2530){
    	  stroke=15;
      }  else if(newPress>=2530&&newPress<2705){
    	  stroke=16;
      }  else if(newPress>=2705&&newPress<2855){
    	  stroke=17;
      }  else if(newPress>=2855&&newPress<2995){
    	  stroke=18;
      }  else if(newPress>=2995&&newPress<3105){
    	  stroke=19;
      }  else if(newPress>=3105&&newPress<3230){
    	  stroke=20;
      }  else if(newPress>=3230&&newPress<3335){
    	  stroke=21;
      }  else if(newPress>=3335&&newPress<3435){
    	  stroke=22;
      }  else if(newPress>=3435&&newPress<3520){
    	  stroke=23;
      }  else if(newPress>=3520&&newPress<3605){
    	  stroke=24;
      }  else if(newPress>=3605&&newPress<3675){
    	  stroke=25;
      }  else if(newPress>=3675&&newPress<3750){
    	  stroke=26;
      }  else if(newPress>=3750&&newPress<3810){
    	  stroke=27;
      }  else if(newPress>=3810&&newPress<3858){
    	  stroke=28;
      }  else if(newPress>=3858&&newPress<3888){
    	  stroke=29;
      }else if(newPress>=3888&&newPress<5000){
    	  stroke=30;
      }else{
    	  // Reached for values from 5000 up, and also for negative or NaN pressure, since every
    	  // comparison above fails for them.
    	  stroke=37; 
     }
      return (float)stroke;
  }
  /**
   * Uses the same band bounds as the New table up to 3888, then narrower bands of 15 to 35 units
   * step the width from 25 to 32. Example: pressure 0.5 gives 2048 and width 8; pressure 1.0 gives
   * 4096 and width 32.
   */
  public static float getStrokeWithThisPressureOld(double pressure){
	  double stroke = 3,
			  newPress=pressure*4096;
	 
      if(newPress==0){
    	 
    	  return 0;
      }else if(newPress>0&&newPress<675){
    	  stroke=3;
      }else if(newPress>=675&&newPress<1005){
    	  stroke=4;
      }else if(newPress>=1005&&newPress<1300){
    	  stroke=5;
      }else if(newPress>=1300&&newPress<1600){
    	  stroke=6;
      }else if(newPress>=1600&&newPress<1865){
    	  stroke=7;
      }else if(newPress>=1865&&newPress<2100){
    	  stroke=8;
      }else if(newPress>=2100&&newPress<2300){
    	  stroke=9;
      }else if(newPress>=2300&&newPress<2530){
    	  stroke=10;
      }  else if(newPress>=2530&&newPress<2705){
    	  stroke=11;
      }  else if(newPress>=2705&&newPress<2855){
    	  stroke=12;
      }  else if(newPress>=2855&&newPress<2995){
    	  stroke=13;
      }  else if(newPress>=2995&&newPress<3105){
    	  stroke=14;
      }  else if(newPress>=3105&&newPress<3230){
    	  stroke=15;
      }  else if(newPress>=3230&&newPress<3335){
    	  stroke=16;
      }  else if(newPress>=3335&&newPress<3435){
    	  stroke=17;
      }  else if(newPress>=3435&&newPress<3520){
    	  stroke=18;
      }  else if(newPress>=3520&&newPress<3605){
    	  stroke=19;
      }  else if(newPress>=3605&&newPress<3675){
    	  stroke=20;
      }  else if(newPress>=3675&&newPress<3750){
    	  stroke=21;
      }  else if(newPress>=3750&&newPress<3810){
    	  stroke=22;
      }  else if(newPress>=3810&&newPress<3858){
    	  stroke=23;
      }  else if(newPress>=3858&&newPress<3888){
    	  stroke=24;
      }  else if(newPress>=3888&&newPress<3913){
    	  stroke=25;
      }  else if(newPress>=3913&&newPress<3948){
    	  stroke=26;
      }  else if(newPress>=3948&&newPress<3973){
    	  stroke=27;
      }  else if(newPress>=3973&&newPress<3998){
    	  stroke=28;
      }  else if(newPress>=3998&&newPress<4023){
    	  stroke=29;
      } else if(newPress>=4023&&newPress<4043){
    	  stroke=30;
      }  else if(newPress>=4043&&newPress<4058){
    	  stroke=31;
      } else if(newPress>=4058&&newPress<4078){
    	  stroke=32;  
      }else{
    	  // Values from 4058 up, negatives and NaN all give 32, so 32 is the width ceiling.
    	  stroke=32;
      }
	  return (float)stroke;
  }
	public static String getVersionInfo(Context context) {
		// Returns the empty string when the package lookup fails; otherwise the versionName is
		// returned as is.
		String versionInfo = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionInfo = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}
}
