/*
 * Draws an animated pie chart of the slices in the static angles array, with a percentage label
 * inside each slice and a coloured legend to its right. onDraw rebuilds its paints and geometry on
 * every pass, grows each slice's sweep by one degree and calls invalidate, so it redraws without
 * stopping. Touch handling measures the press against the centre and radius set by the last
 * onDraw. On release, a short tap inside the circle becomes an angle, and the slice that holds it
 * goes to the FanshapedClicke listener. Because angles is static, every instance draws the same
 * data.
 */
package com.brabezo.eschool.logic.system.schools.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.AppContext;
import com.brabezo.eschool.util.Utils;

import java.math.BigDecimal;

public class PinChart extends View implements View.OnTouchListener {

    private FanshapedClicke fanshapedclicke;
    private int absx;
    private int absy;
    private int tanx;
    private int tany;
    private int coordinatex;
    private int coordinatey;
    private int downy;
    private int downx;
    private int upx;
    private int upy;
	/**
	 * Degrees per slice, in the same order as textStr and color; onDraw indexes those arrays and
	 * mSweep by the length of angles, so angles may hold at most four entries.
	 */
	public static float[] angles = new float[] { 360, 0, 0, 0};
    public static String[] textStr = new String[] {"正常", "迟到", "未到", "早退" };
    private static final float SWEEP_INC = 1;
    static Canvas c;
    private Paint[] mPaints;
    private Paint[] mTextPaint;
	private Paint paint;

	private int r;
	private int centerx;
	private int centery;
	private int width;
	private int height;
	private RectF mBigOval;
    /**
     * Animated sweep for each slice. It grows one degree per frame toward the matching
     * angle.
     */
    float[] mSweep = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


	/**
	 * Returns the shared static array itself, so a caller's writes change what every chart draws.
	 */
	public static float[] getAngles() {
		return angles;
	}

	public void setAngles(float[] angles) {
		PinChart.angles = angles;
		// New values are drawn again from zero, so no slice keeps a larger sweep of older values.
		mSweep = new float[mSweep.length];
	}

	private String str;


    public static int[] color = new int[] { R.color.student_check_normal, R.color.student_check_late,
            R.color.student_check_unarrive, R.color.student_check_leave_early };

	
	/**
	 * Only the attribute-set constructor registers the touch listener, so a chart built with this
	 * one ignores taps.
	 */
	public PinChart(Context context) {
		super(context);
	}
	public PinChart(Context context, AttributeSet atr) {
		super(context, atr);
		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawColor(Color.TRANSPARENT);
		width = canvas.getWidth();
		height = canvas.getHeight();

		mPaints = new Paint[angles.length];
		for (int i = 0; i < angles.length; i++) {
			mPaints[i] = new Paint();
			mPaints[i].setAntiAlias(true);
			mPaints[i].setStyle(Paint.Style.FILL);
			mPaints[i].setColor(AppContext.getInstance().getResources().getColor(color[i]));
		}

		// Caps the width so the circle's diameter, width / 2, fits the height; for example, an 800
		// by 300 canvas gives width 600 and r 150.
		if ((width / 2) > height) {
			width = height * 2;
		}

		// The diameter is half the capped width, which leaves the right-hand side free for the
		// legend.
		r = width / 4;
		
		int spcing = Utils.px2dip(10);

		centerx = r*2 -spcing * 8;
		centery = r;
		// The oval's top is at y 0, which is why centery equals r.
		mBigOval = new RectF(centerx - r, 0, centerx + r, width / 2);


		mTextPaint = new Paint[angles.length];
		for (int i = 0; i < angles.length; i++) {
			mTextPaint[i] = new Paint();
			mTextPaint[i].setAntiAlias(true);
			mTextPaint[i].setColor(AppContext.getInstance().getResources().getColor(color[i]));
			mTextPaint[i].setTextSize(25);
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(40);
		paint.setTypeface(Typeface.SANS_SERIF);

		float start = 0;
		for (int i = 0; i < angles.length; i++) {

			canvas.drawArc(mBigOval, start, mSweep[i], true, mPaints[i]);
			start += angles[i];
			
			// Drawing uses mSweep, but start advances by the full angle, so slices keep
			// their final positions while they fill.
			if (mSweep[i] < angles[i]) {
				mSweep[i] += SWEEP_INC;
			}
			
			// start already sits at the slice's end here, so this is the slice's middle angle;
			// with angles {180, 90, 90, 0}, the second slice gives 270 - 45 = 225.
			float offset_angle = start - angles[i] / 2;

			// The label sits at two-thirds of the radius. Canvas angles run clockwise from the
			// right because y grows downward.
			double x = centerx + getRoundX(r, offset_angle);
			double y = centery + getRoundY(r, offset_angle);


			// Rounds to one decimal place, so 90 degrees reads "25.0%".
			str = saveScale((angles[i] / 360) * 100, 1) + "%";
			Rect rect = new Rect();
			paint.getTextBounds(str, 0, str.length(), rect);

			int strW = rect.width();
			int strH = rect.height();


			paint.setColor(Color.WHITE);
			if (angles[i] != 0) {
				// Shifting by half the text bounds centres the label on the point.
				canvas.drawText(str, (float) x - strW / 2, (float) y + strH / 2, paint);
			}

			// Legend rows are 30 pixels apart from y 40, each with a 30-pixel swatch placed 40
			// pixels right of the circle.
			RectF rect2 = new RectF(centerx + r+40, (i * 3 * 10)+40, centerx + r+70, (i * 3 * 10)+70);
			canvas.drawRect(rect2, mPaints[i]);
			canvas.drawText(textStr[i], centerx + r+90, (i * 3 * 10)+65, mTextPaint[i]);

		}
		invalidate();
	}

	/**
	 * Vertical offset of a point at two-thirds of radius r along the given angle in degrees.
	 */
	private double getRoundY(float r, float offset_angle) {

		return 2 * r / 3 * Math.sin((Math.PI / 180) * offset_angle);

	}

	private double getRoundX(float r, float offset_angle) {

		return 2 * r / 3 * Math.cos((Math.PI / 180) * offset_angle);
	}

	public static double saveScale(double value, int len) {

		BigDecimal b;
		double ret;
		b = new BigDecimal(value);
		ret = b.setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue();
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("MotionEvent.ACTION_DOWN");
			downx = (int) event.getX();
			downy = (int) event.getY();
			// The absolute offsets serve both the circle test and the arctangent legs; coordinatey
			// flips sign so that above the centre is positive.
			absx = Math.abs((downx-centerx));
			absy = Math.abs(downy-centery);
			tanx = Math.abs((downx-centerx));
			tany = Math.abs(downy-centery);
			coordinatex = downx-centerx;
			coordinatey = centery-downy;

			break;

		case MotionEvent.ACTION_UP:
			System.out.println("MotionEvent.ACTION_UP");
			upx = (int) event.getX();
			upy = (int) event.getY();
			boolean isTap;
			boolean inCircle;
			// A tap means the finger moved less than 5 pixels, since the squared distance is
			// compared with 25.
			isTap = ((upx - downx) * (upx - downx) + (upy - downy) * (upy - downy)) < 25;
			inCircle = (absx*absx + absy*absy) < r*r;
			if (inCircle && isTap) {
				double angle = getangle(tanx, tany,coordinatex,coordinatey);
                itemClicke(angle);
			}
			
			return true;
		}
		return true;
	}

	
   // Converts the touch offset from the centre into a drawing angle in degrees, per quadrant
   protected double getangle(int x,int y,int offsetX,int offsetY){
	   // Maps each quadrant to the canvas's clockwise angle. A point 10 right and 10 below gives
	   // atan(1) = 45 degrees. At the exact centre, 0/0 gives NaN.
	   double angle = 0;
	   if ((offsetX>0)&&(offsetY<0)) {
		   double d = (double)y/x;
		  angle = Math.toDegrees(Math.atan(d));	   
		  return angle;
	   }else if ((offsetX<=0)&&(offsetY<=0)) {
		   double d = (double)x/y;
		   angle = 90+Math.toDegrees(Math.atan(d));	
		   return angle;
	    }else if ((offsetX<0)&&(offsetY>=0)) {
	    	double d = (double)y/x;
	    	angle = 180+Math.toDegrees(Math.atan(d));
			return angle;
	     }else{
	    	double d = (double)x/y;
	    	angle = 270+Math.toDegrees(Math.atan(d));	    		    	
			return angle;
	     }
   }
   
   /**
    * Bounds are exclusive, so whole-degree boundaries and 0 match no slice. NaN casts to 0. A
    * listener must be set before any slice can match.
    */
   protected void itemClicke(double angle){
	   int degrees = (int) angle;
       int lowerBound = 0;
       int upperBound  =  (int) angles[0];
       System.out.println(degrees);
       
       // With angles {180, 90, 90, 0}, 200 degrees fails (0, 180), then fits (180, 270) and
       // reports slice 2.
       for (int i = 0; i < angles.length; i++) {
       	if ((degrees > lowerBound)&&(degrees<upperBound)) {
       		fanshapedclicke.itemClicke(i+1);
       		break;
       	}
       	if(i != angles.length-1){
       		// lowerBound moves first, so the new upperBound is the end of the next slice.
       		lowerBound = (int) (lowerBound+angles[i]);
       		upperBound  = (int) (lowerBound+angles[i+1]);
       	}

			}
       	   
   }
   public void setFanshapedClicke(FanshapedClicke fanshapedClicke){
       this.fanshapedclicke =fanshapedClicke;
   }
	  
/**
 * Receives the tapped slice's 1-based position in angles.
 */
public interface FanshapedClicke{
    public void itemClicke(int slice);
	
}
}
