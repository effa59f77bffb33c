/*
 * Draws a seven-day network-usage chart as a custom view, with an upload bar and a download bar
 * per day, a line through per-day total dots, date labels under a baseline and a size balloon
 * above each dot. The constructor picks a density-specific set of pixel offsets and sizes, then
 * lays out the seven x slots once. setDatas turns the raw byte counts into bar heights, dot
 * heights and label strings in shared arrays that onDraw then reads. onDraw paints bars first and
 * balloons last, so later items overlap earlier ones.
 */
package com.telsarix.msecurity2.netmgr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.telsarix.v3mobileforalj.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class netManagerDrawGraph extends View{
	/**
	 * Checked from largest to smallest, so the first divider the value reaches picks the unit; the
	 * fourth unit, "B", has no divider and is used when even 1024 is not reached.
	 */
	private final long[] FILE_SIZE_DIVIDERS    = new long[] { 1024*1024*1024, 1024*1024, 1024 };
	private final String[] FILE_SIZE_UNITS    = new String[] { "GB", "MB", "KB", "B" };

	private final float DENSITY_MEDIUM;
	private final float DENSITY_HIGH;
	private final float DENSITY_XHIGH;
	private final float DENSITY_XXHIGH;
	
	private float mDensity;
	private Paint mPaint;
	private int mBaseX;
	private int mBaseY;
	private int mWidth;
	private int mHeight;
	private int mAxisThick;
	private int mTotalLineThick;
	private int mDotMidY;
	private int mYaxisMarkingThick;
	private int mXLabelsTextSize;
	private int mYLabelsTextSize;
	private int mBollonTextSize;
	private int mFixedTotalHeight;
	private int mBaseStartX;
	private int mBaseStartY;
	private int mBaseEndX;
	private int mBaseEndY;
	private int mFixedBarLeft;
	private int mFixedBarTop;
	private int mYaxisMarkingStart;
	private int mYaxisMarkingLength;
	private int mFixedYaxisLabelsY;
	private int mFixedYaxisLabelsX4more;
	private int mFixedYaxisLabelsX4less;
	private int mFixedXacisLabels;
	private int mXaxisLabelsDst;
	private int mBalloonWidth;
	private int mFixedBalloonWidth;
	private int mBalloonDst;
	private int mBalloonHeight;
	private int mFixedBalloonTextLeft;
	private int mFixedBalloonTextBottom;
	private Bitmap mTotalDot;
	/**
	 * X position of each day's slot, also used as the left edge of its dot bitmap; index 0 is six
	 * days ago and index 6 is today.
	 */
	private int[] mTotalDotsXArray;
	/**
	 * Pixel height above the baseline for each total dot, filled by setDatas.
	 */
	private int[] mTotalDotsYArray;
	private int[] mUpDatas;
	private int[] mDownDatas;
	private String[] mLabels;
	private String[] mYLabels;
	private int mBarHeadWidth;
	
	private NinePatchDrawable mUpHeadDrawable;
	private NinePatchDrawable mDownHeadDrawable;
	private NinePatchDrawable mBolloonDrawable;
	
	public netManagerDrawGraph(Context context, int width, int height) {
		super(context);
		DENSITY_MEDIUM = 1.0f;
		DENSITY_HIGH = 1.5f;
		DENSITY_XHIGH = 2.0f;
		DENSITY_XXHIGH = 3.0f;
		
		mDensity = getResources().getDisplayMetrics().density;
		mPaint = new Paint();
		mWidth = width;
		mHeight = height;		
		// The screen-area test is only reached when the density is not exactly 3.0.
		if (DENSITY_XXHIGH == mDensity)
			mTotalDot = BitmapFactory.decodeResource(getResources(), R.drawable.total_img);
		else if(true == isXlargeLayout(width, height))
			mTotalDot = BitmapFactory.decodeResource(getResources(), R.drawable.total_img_800x1280);
		else
			mTotalDot = BitmapFactory.decodeResource(getResources(), R.drawable.total_img);
		
		mUpHeadDrawable = (NinePatchDrawable) this.getResources().getDrawable(
				R.drawable.uphead); 
		mDownHeadDrawable = (NinePatchDrawable) this.getResources().getDrawable(
				R.drawable.downhead);
		mBolloonDrawable = (NinePatchDrawable) this.getResources().getDrawable(
				R.drawable.balloon);
		// Read before initObjSize, which multiplies this intrinsic width by a width-based factor.
		mBarHeadWidth = mUpHeadDrawable.getIntrinsicWidth();

		mTotalDotsYArray = new int[7];
		mUpDatas = new int[7];
		mDownDatas = new int[7];
		mLabels = new String[7];
		mYLabels = new String[3];
		mDotMidY = mTotalDot.getHeight()/2;
		// initObjSize must run before calcBaseX, which reads mBaseStartX, mBaseEndX and
		// mBaseStartY; the mdpi branch also rescales mTotalDot and resets mDotMidY.
		initObjSize();
		initPaint();		
		calcBaseX();
	}
	
	private int getScreenSize() {
		return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
	
	private boolean isXlargeLayout(int width, int height) {
		boolean ret = false;
		// Uses pixel area; for example 800x400 gives 320000, which counts as extra-large only when
		// density is below 2.0.
		if ( width * height >= 292300 && mDensity < DENSITY_XHIGH )
			ret = true;
		
		return ret;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		drawUpBar(canvas);
		drawDownBar(canvas);
		drawBaseLine(canvas);
		drawTotalLine(canvas);
		drawTotalDots(canvas);
		drawXaxisLabel(canvas);
		drawBalloon(canvas);
	}
	/**
	 * Both arrays need at least seven entries, and setDatas must run before the first draw, since
	 * mLabels starts with null entries that drawBalloon measures.
	 */
	public void setDatas(long[] uploads, long[] downloads) {
		long[] totals = new long[] { uploads[0]+downloads[0],
				uploads[1]+downloads[1],
				uploads[2]+downloads[2],
				uploads[3]+downloads[3],
				uploads[4]+downloads[4],
				uploads[5]+downloads[5],
				uploads[6]+downloads[6]
		};
		long max = 0;
		for (int i = 0; i<7; i++) {
			if (0==i) 
				max=totals[i];
			else 
				if (max < totals[i])
					max = totals[i];
		}
		
		// Y labels sit at one, two and three thirds of the largest total; with max 3000 the marks
		// are 1000, 2000 and 3000, which print as "1000B", "1KB" and "2KB" because each is
		// integer-divided by its unit.
		for (int i = 0; i < 3; i++) {
			long mod = max/3*(i+1);
			for (int j = 0; j < 3; j++) {
				long divider = FILE_SIZE_DIVIDERS[j];
				if (mod >= divider) {
					mYLabels[i] = "" + (mod/divider) + FILE_SIZE_UNITS[j];
					break;
				}
				else if (j==2) {
					mYLabels[i] = mod + FILE_SIZE_UNITS[3];
				}
			}
		}
		// Upload and download are scaled against the largest total rather than their own maxima,
		// so a day's bars and its dot share one scale.
		int[] up = calcLong2int(uploads, max);
		int[] down = calcLong2int(downloads, max);
		for (int i = 0; i<7; i++) {
			mUpDatas[i] = up[i];
			mDownDatas[i] = down[i];
			mTotalDotsYArray[i] = mUpDatas[i]+mDownDatas[i];
			// A non-empty day's dot is raised by mFixedTotalHeight above its bars; an empty day's
			// dot sits at half its own height so it rests on the baseline.
			if (mTotalDotsYArray[i] > 0)
				mTotalDotsYArray[i] += mFixedTotalHeight;
			else
				mTotalDotsYArray[i] = mDotMidY;
			mLabels[i] = calcPacket2String(totals[i]);
		}
	}
	
	/**
	 * Values of 1 or less give "0B"; otherwise the value is integer-divided by the first unit it
	 * reaches, so 1536 gives "1KB".
	 */
	private String calcPacket2String(long data) {
		if (data > 1) {
			for (int i = 0; i < 3; i++) {
				long divider = FILE_SIZE_DIVIDERS[i];
				if (data >= divider) {
					return "" + (data/divider) + FILE_SIZE_UNITS[i];
				}
				else if (i==2) {
					return data + FILE_SIZE_UNITS[3];
				}
			}
		}
		else {
			return "" + 0 + FILE_SIZE_UNITS[3];
		}
		return null;
	}
	
	private int[] calcLong2int(long[] datas, long max) {
		int[] result = new int[] {0, 0, 0, 0, 0, 0, 0};
		// The tallest value takes two thirds of the view height; with mHeight 300 that is 200 px,
		// so a value of 500 against a max of 1000 becomes 100 px, and a max of zero leaves every
		// height at 0.
		int maxHeight = mHeight/3*2;
		if (0 != max) {
			for (int i = 0; i < 7; i++) {
				result[i] = (int)(maxHeight * datas[i]/max);
			}
		}
		return result;
	}	
	
	private String calcDate2String(int calc) {
		Date calcdate = new Date();
		SimpleDateFormat simple = new SimpleDateFormat(getResources().getString(R.string.NETW_WIFI_MONI_TXT012)); 
		// The day offset is multiplied as an int; callers pass -6 to 0, which keeps the product
		// within int range.
		calcdate.setTime(calcdate.getTime() + 86400000*calc); 
		return simple.format(calcdate);
	}
	
	/**
	 * Only exact density values 1.0, 1.5 and 3.0 get their own table; any other density, including
	 * 2.0, is chosen by screen-layout size.
	 */
	private void initObjSize() {
		if (DENSITY_MEDIUM == mDensity) {
			setMdpiDensity();
		}
		else if (DENSITY_HIGH == mDensity) {
			setHdpiDensity();
		}
		else if (DENSITY_XXHIGH == mDensity) {
			setXXHdpiDensity();
		}
		else {
			int screensize = getScreenSize();
			switch(screensize) {
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				setXXHdpiDensity();
				break;
			default:
				setXHdpiDensity();
				break;
			}
		}
	}
	
	private void setMdpiDensity() {
		mAxisThick = 2;
		mTotalLineThick = 1;
		mYaxisMarkingThick = 1;
		// The factor is integer-divided, so widths 320 to 639 all scale by 1, and a width below
		// 320 gives 0.
		mXLabelsTextSize = (mWidth/320)*13;
		mYLabelsTextSize = 10;
		mBollonTextSize = (mWidth/320)*13;
		mFixedTotalHeight = 7;
		mBaseStartX = 13;
		mBaseStartY = (mWidth/320)*27;
		mBaseEndX = 7;
		mBaseEndY = 13;
		mFixedBarLeft = 1;
		mFixedBarTop = 3;
		mYaxisMarkingStart = 27;
		mYaxisMarkingLength = 3;
		mFixedYaxisLabelsY = 3;
		mFixedYaxisLabelsX4more = 1;
		mFixedYaxisLabelsX4less = 7;
		mFixedXacisLabels = 7;
		mXaxisLabelsDst = (mWidth/320)*17;
		mBalloonWidth = (mWidth/320)*4;
		mFixedBalloonWidth = (mWidth/320)*3;
		mBalloonDst = (mWidth/320)*20;
		mBalloonHeight = (mWidth/320)*17;
		mFixedBalloonTextLeft = (mWidth/320)*1;
		mFixedBalloonTextBottom = (mWidth/320)*6;
		// Shrinks the dot bitmap to 67 percent, so mDotMidY must be recomputed from the new height
		// on the next line.
		mTotalDot = Bitmap.createScaledBitmap(mTotalDot, (int)(mTotalDot.getWidth()*0.67), (int)(mTotalDot.getHeight()*0.67), true);
		mDotMidY = mTotalDot.getHeight()/2;
		mBarHeadWidth = (mWidth/320)*mBarHeadWidth;
	}
	
	private void setHdpiDensity() {
		mAxisThick = 3;
		mTotalLineThick = 2;
		mYaxisMarkingThick = 1;
		mXLabelsTextSize = (mWidth/478)*20;
		mYLabelsTextSize = 15;
		mBollonTextSize = (mWidth/478)*20;
		mFixedTotalHeight = 10;
		mBaseStartX = 20;
		mBaseStartY = (mWidth/478)*40;
		mBaseEndX = 10;
		mBaseEndY = 20;
		mFixedBarLeft = 2;
		mFixedBarTop = 4;
		mYaxisMarkingStart = 40;
		mYaxisMarkingLength = 5;
		mFixedYaxisLabelsY = 5;
		mFixedYaxisLabelsX4more = 2;
		mFixedYaxisLabelsX4less = 10;
		mFixedXacisLabels = 10;
		mXaxisLabelsDst = (mWidth/478)*25;
		mBalloonWidth = (mWidth/478)*6;
		mFixedBalloonWidth = (mWidth/478)*5;
		mBalloonDst = (mWidth/478)*30;
		mBalloonHeight = (mWidth/478)*25;
		mFixedBalloonTextLeft = (mWidth/478)*2;
		mFixedBalloonTextBottom = (mWidth/478)*8;
		mBarHeadWidth = (mWidth/478)*mBarHeadWidth;
	}
	
	private void setXHdpiDensity() {
		mAxisThick = 3;
		mTotalLineThick = 2;
		mYaxisMarkingThick = 1;
		// With a 1080 px wide view at density 2.0, a height below 340 caps the width at 800,
		// giving 800/478 = 1 and a text size of 20; otherwise 1080/478 = 2 gives 40.
		mXLabelsTextSize = ((recalcGraphWidth(mWidth))/478)*20;
		mYLabelsTextSize = 15;
		mBollonTextSize = ((recalcGraphWidth(mWidth))/478)*20;
		mFixedTotalHeight = 10;
		mBaseStartX = 20;
		mBaseStartY = ((recalcGraphWidth(mWidth))/478)*40;
		mBaseEndX = 10;
		mBaseEndY = 20;
		mFixedBarLeft = 2;
		mFixedBarTop = 4;
		mYaxisMarkingStart = 40;
		mYaxisMarkingLength = 5;
		mFixedYaxisLabelsY = 5;
		mFixedYaxisLabelsX4more = 2;
		mFixedYaxisLabelsX4less = 10;
		mFixedXacisLabels = 10;
		mXaxisLabelsDst = ((recalcGraphWidth(mWidth))/478)*25;
		mBalloonWidth = ((recalcGraphWidth(mWidth))/478)*6;
		mFixedBalloonWidth = ((recalcGraphWidth(mWidth))/478)*5;
		mBalloonDst = ((recalcGraphWidth(mWidth))/478)*30;
		mBalloonHeight = ((recalcGraphWidth(mWidth))/478)*25;
		mFixedBalloonTextLeft = ((recalcGraphWidth(mWidth))/478)*2;
		mFixedBalloonTextBottom = ((recalcGraphWidth(mWidth))/478)*8;
		// The bar width uses its own cap, which does not depend on the view height.
		mBarHeadWidth = ((recalcBarWidth(mWidth))/478)*mBarHeadWidth;
	}
	
	private void setXXHdpiDensity() {
		mAxisThick = 3;
		mTotalLineThick = 2;
		mYaxisMarkingThick = 1;
		// Text and balloon sizes here are fixed pixel values; only the baseline offset and the bar
		// width follow the view width, in steps of 960 px.
		mXLabelsTextSize = 30;
		mYLabelsTextSize = 15;
		mBollonTextSize = 30;
		mFixedTotalHeight = 10;
		mBaseStartX = 20;
		mBaseStartY = (mWidth/960)*40;
		mBaseEndX = 10;
		mBaseEndY = 20;
		mFixedBarLeft = 2;
		mFixedBarTop = 4;
		mYaxisMarkingStart = 40;
		mYaxisMarkingLength = 5;
		mFixedYaxisLabelsY = 5;
		mFixedYaxisLabelsX4more = 2;
		mFixedYaxisLabelsX4less = 10;
		mFixedXacisLabels = 20;
		mXaxisLabelsDst = 37;
		mBalloonWidth = 12;
		mFixedBalloonWidth = 15;
		mBalloonDst = 45;
		mBalloonHeight = 40;
		mFixedBalloonTextLeft = 3;
		mFixedBalloonTextBottom = 13;
		mBarHeadWidth = (mWidth/960)*mBarHeadWidth;
	}
	
	private int recalcGraphWidth(int width) {
		int ret = width;
		// Caps the width at 800 only when density is at least 2.0, the width exceeds 800 and the
		// view is shorter than 340 px.
		if (DENSITY_XHIGH <= mDensity && 800 < width) {	
			if (340 > mHeight) {		
				ret = 800;
			}
		}
		return ret;
	}
	
	private int recalcBarWidth(int width) {
		int ret = width;
		if (DENSITY_XHIGH <= mDensity && 800 < width) {		
			ret = 800;
		}
		return ret;
	}
		
	
	private void initPaint() {
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
	}
	
	private void calcBaseX() {
		mBaseX = mBaseStartX;
		mBaseY = mHeight - mBaseStartY;
		mTotalDotsXArray = new int[7];
		// Splits the usable width into seven equal slots and puts each dot at a slot center; with
		// width 480, start 20 and end 10, each slot is 64 px and the dots fall at 52, 116, 180 and
		// so on.
		int xBase = (mWidth - (mBaseStartX+mBaseEndX))/7;
		int xDatas = mBaseX + xBase/2;
		for (int i = 0; i < 7; i++) {
			mTotalDotsXArray[i] = xDatas;
			xDatas += xBase;
		}
	}
	
	private void drawBaseLine(Canvas canvas) {
		mPaint.setStrokeWidth(mAxisThick);	
		canvas.drawLine(mBaseX, mBaseY, mWidth-mBaseEndX, mBaseY, mPaint);
	}
	
	private void drawTotalDots(Canvas canvas) {
		for (int i = 0; i < 7; i++) {
			canvas.drawBitmap(mTotalDot, mTotalDotsXArray[i], mBaseY-mTotalDotsYArray[i], mPaint);
		}
	}
	
	private void drawTotalLine(Canvas canvas) {
		mPaint.setStrokeWidth(mTotalLineThick);
		for (int i = 0; i < 6; i++) {
			// Each endpoint is shifted by mDotMidY on both axes from the dot bitmap's top-left
			// corner, aiming the line at the dot's middle.
			canvas.drawLine(mTotalDotsXArray[i]+mDotMidY, mBaseY-mTotalDotsYArray[i]+mDotMidY, mTotalDotsXArray[i+1]+mDotMidY, mBaseY-mTotalDotsYArray[i+1]+mDotMidY, mPaint);
		}
	}
	
	private void drawUpBar(Canvas canvas) {
		int left, right, top;
		int bottom;
		for (int i = 0; i<7; i++) {
			// The upload bar's right edge equals the download bar's left edge, so the pair sits
			// side by side around the slot position.
			left = mTotalDotsXArray[i]-mBarHeadWidth/2-mFixedBarLeft;
			right = left+mBarHeadWidth;
			// At density 3.0 the bars stop 4 px above the baseline.
			if (DENSITY_XXHIGH == mDensity) {				
				bottom = mBaseY-4;
			}
			else {
				bottom = mBaseY;
			}			
			// Bars grow upward from the baseline by the scaled height plus a fixed top allowance
			// for the bar head.
			top = mBaseY-mUpDatas[i]-mFixedBarTop;
			mUpHeadDrawable.setBounds(left, top, right, bottom);
			mUpHeadDrawable.draw(canvas);
		}
	}
	
	private void drawDownBar(Canvas canvas) {
		int left, right, top;
		int bottom;
		for (int i = 0; i<7; i++) {
			left = mTotalDotsXArray[i]+mBarHeadWidth/2-mFixedBarLeft;		//	both up and down bar have the same width
			right = left+mBarHeadWidth;
			if (DENSITY_XXHIGH == mDensity) {
				bottom = mBaseY-4;
			}
			else {
				bottom = mBaseY;
			}
			top = mBaseY-mDownDatas[i]-mFixedBarTop;
			mDownHeadDrawable.setBounds(left, top, right, bottom);
			mDownHeadDrawable.draw(canvas);
		}
	}
	
	private void drawYaxisLabel(Canvas canvas) {
		mPaint.setStrokeWidth(mYaxisMarkingThick);
		mPaint.setTextSize(mYLabelsTextSize);
		// Tick marks divide the span between the baseline and mYaxisMarkingStart into thirds,
		// labelled bottom to top from mYLabels.
		int yLength = mBaseY-mYaxisMarkingStart;
		int yDiv = yLength/3;
		for(int i = 1; i <4; i++) {
			canvas.drawLine(mBaseX-mYaxisMarkingLength, mBaseY-yDiv*i, mBaseX+mYaxisMarkingLength, mBaseY-yDiv*i, mPaint);
			// Labels longer than four characters start further left, using the "more" offset.
			if (4 < mYLabels[i-1].length())
				canvas.drawText(mYLabels[i-1], mFixedYaxisLabelsX4more, mBaseY-yDiv*i+mFixedYaxisLabelsY, mPaint);
			else
				canvas.drawText(mYLabels[i-1], mFixedYaxisLabelsX4less, mBaseY-yDiv*i+mFixedYaxisLabelsY, mPaint);
		}
	}
	
	private void drawXaxisLabel(Canvas canvas) {		
		mPaint.setTextSize(mXLabelsTextSize);
													
		for (int i = 0; i < 7; i++) {
			// Passing i-6 labels the leftmost slot six days back and the rightmost with today's
			// date.
			canvas.drawText(calcDate2String(i-6), mTotalDotsXArray[i]-mFixedXacisLabels, mBaseY+mXaxisLabelsDst, mPaint);
		}
	}
	
	private void drawBalloon(Canvas canvas) {
		mPaint.setTextSize(mBollonTextSize);
		Rect Bound = new Rect();
		int left, right, top, bottom;
		int width;
		for (int i=0; i<7; i++)
		{
			mPaint.getTextBounds(mLabels[i], 0, mLabels[i].length(), Bound);
			// The balloon is as wide as the measured label text plus fixed padding, and sits
			// mBalloonDst above the dot, so it tracks the dot's height.
			width = Bound.width()+mBalloonWidth;
			left = mTotalDotsXArray[i]-width/2+mFixedBalloonWidth;
			right = left+width;
			top = mBaseY-mTotalDotsYArray[i]-mBalloonDst;
			bottom = top+mBalloonHeight;
			mBolloonDrawable.setBounds(left, top, right, bottom);
			mBolloonDrawable.draw(canvas);
			canvas.drawText(mLabels[i], left+mFixedBalloonTextLeft, bottom-mFixedBalloonTextBottom, mPaint);
		}
	}
}
