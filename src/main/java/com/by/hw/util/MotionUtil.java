/*
 * Debug helpers that log raw pressure or the derived stroke width for down, move and up events,
 * with each line gated by ByNote.SHOULD_OPEN_LOG. Two tool checks search the event's toString text
 * for a tool type name.
 */
package com.by.hw.util;

import android.util.Log;
import android.view.MotionEvent;

import com.by.hw.drawcomponent.ByNote;

public class MotionUtil {

  public static void printPressureValues(MotionEvent motion){
	    final int action=motion.getAction();
	    // Only DOWN, MOVE and UP match; cancel and secondary-pointer actions log nothing.
	    switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Pressure is scaled by 4096 and rounded, so 0.5 logs 2048, the same scale the
				// CommonUtil width tables use.
				if (ByNote.SHOULD_OPEN_LOG)
					Log.i("ycc-mu-pressure", Math.round(motion.getPressure() * 4096) + "&&down---------");
				break;
			case MotionEvent.ACTION_MOVE:
				int historySize = motion.getHistorySize();
				// Batched historical samples are logged oldest first, before the current sample.
				for (int h = 0; h < historySize; h++) {
					if (ByNote.SHOULD_OPEN_LOG)
						Log.i("ycc-mu-pressure", Math.round(motion.getHistoricalPressure(h) * 4096) + "his---------");
				}
				if (ByNote.SHOULD_OPEN_LOG)
					Log.i("ycc-mu-pressure", Math.round(motion.getPressure() * 4096) + "&&move---------");
				break;
			case MotionEvent.ACTION_UP:
				if (ByNote.SHOULD_OPEN_LOG)
					Log.i("ycc-mu-pressure", Math.round(motion.getPressure() * 4096) + "&&up---------");
				break;
			}
  }


    public static void printStrokeValues(MotionEvent motion){
        final int action=motion.getAction();

        switch(action){
            case MotionEvent.ACTION_DOWN:
                // Logs the width from CommonUtil.getStrokeWithThisPressure rather than the
                // pressure itself.
                if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-mu-pressure", CommonUtil.getStrokeWithThisPressure(motion.getPressure())+"&&down");
                break;

            case MotionEvent.ACTION_MOVE:
                int historySize=motion.getHistorySize();
                for(int h=0;h<historySize;h++){
                    if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-mu-pressure",CommonUtil.getStrokeWithThisPressure(motion.getHistoricalPressure(h))+"his");

                }
                if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-mu-pressure",CommonUtil.getStrokeWithThisPressure(motion.getPressure())+"&&move");
                break;
            case MotionEvent.ACTION_UP:
                if(ByNote.SHOULD_OPEN_LOG)Log.i("ycc-mu-pressure",CommonUtil.getStrokeWithThisPressure(motion.getPressure())+"&&up");
                break;
        }

    }

   static public  boolean isFromHand(MotionEvent evt){
       // True when any pointer listed in the event text has the finger tool type.
       if(evt.toString().contains("TOOL_TYPE_FINGER"))
          return true;
       return false;
    }

  static public boolean isMagneticPenTopEraseMotion(MotionEvent event) {
      if(event.toString().contains("TOOL_TYPE_ERASER")){
         return true;
      }
           return false;
   }
}
