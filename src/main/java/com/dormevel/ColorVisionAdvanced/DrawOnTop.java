package com.dormevel.ColorvisionAdvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

import com.dormevel.ColorVisionAdvanced.R;

/**
 * DrawOnTop.java - Class to draw the layout
 */
class DrawOnTop extends View {
    /**
     * Static fields are shared by all DrawOnTop instances; the setters write statics, so the last
     * value set applies to every instance.
     */
    static boolean key ;
	static Bitmap mBitmap;
    Paint mPaintBlack;
    Paint mPaintCyan;
    Paint mPaintGrey;

    static int mImageWidth, mImageHeight;
    int canvasWidth, canvasHeight;
    
    byte[] mYUVData;		//The color-data from the camera, in YUV format
    int[] mRGBData;		//RGB array - uses targetcolor or intensity and recalculates
    
    static String typeString;
    private static int targetColorInt=0;
	private static int intensityInt;
	private static int colorBType;

    public static int id;

    public DrawOnTop(Context context) {
        super(context);
        mPaintBlack = new Paint();
        mPaintBlack.setStyle(Style.FILL);
        mPaintBlack.setColor(Color.BLACK);
        mPaintBlack.setTextSize(20);
        mPaintCyan = new Paint();
        mPaintCyan.setStyle(Style.FILL);
        mPaintCyan.setColor(Color.CYAN);
        mPaintCyan.setTextSize(20);
        mPaintGrey = new Paint();
        mPaintGrey.setColor(Color.GRAY);
        mPaintGrey.setStrokeWidth(1);
        mPaintGrey.setStyle(Style.STROKE);
        mPaintGrey.setTextSize(20);
        
        mBitmap = null;
        mYUVData = null;
        mRGBData = null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Colour type 4 is the specific-colour finder mode
    	if (getColorBType()==4) {
    		typeString = getResources().getString(R.string.findSpecific);
    	}
    	
    	// If there is a bitmap to display
        if (mBitmap != null) {
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            int newImageWidth = canvasWidth;
            // newImageWidth equals canvasWidth, so marginWidth is 0 and dst covers the whole
            // canvas.
            int marginWidth = (canvasWidth - newImageWidth) / 2;
          
            // Call the decoder to adjust the YUV feed coming from the phone
            decodeYUV420SP(mRGBData, mYUVData , mImageWidth, mImageHeight, getColorBType(), getIntensityInt());
            // Decoding runs on every draw; mRGBData needs mImageWidth*mImageHeight entries and
            // mYUVData the full frame.
            mBitmap.setPixels(mRGBData, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight);
        	
            // Draw bitmap stretched (by setting source and destination). 
            // This is a hack to bring the image into the screen aspect ratio (ie. fill the screen).
            Rect src = new Rect(0, 0, mImageWidth, mImageHeight);
            Rect dst = new Rect(marginWidth, 0, canvasWidth - marginWidth, canvasHeight);
            canvas.drawBitmap(mBitmap, src, dst, mPaintBlack);                        
            
            String intensity = getResources().getString(R.string.intensity);	
            
            // drawText(String text, float x, float y, Paint paint)
        	canvas.drawText(intensity, marginWidth +10 -1, 30  +1, mPaintBlack);
        	// Drawn over the black copy offset by one pixel left and down, which shows as a
        	// shadow.
        	canvas.drawText(intensity, marginWidth +10, +30, mPaintCyan);
        	
        	// Marks the canvas centre; because the bitmap fills the canvas, this is the pixel
        	// getCenter() reads.
        	canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, 5, mPaintGrey);
        }
        super.onDraw(canvas);
    }
    public int getCenter()
    {
        // Throws NullPointerException while mBitmap is null. In target mode the pixel may be the
        // white marker -1.
        return mBitmap.getPixel(mImageWidth / 2, mImageHeight/ 2);
    }
    
    //This method is used to decode the info coming from the Camera, changing the colors
    public static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height, int cBType, int intensity) {
        final int frameSize = width * height;
        // intensity must be nonzero: 100/0 throws ArithmeticException, so setIntensityInt has to
        // run before the first onDraw.
        final int intensityInteger= 100/intensity;
        for (int j = 0, yp = 0; j < height; j++) {
            // NV21 layout: width*height luma bytes, then interleaved V,U pairs, one chroma row for
            // every two luma rows, so row j reads from frameSize + (j/2)*width. The buffer needs
            // frameSize*3/2 bytes, e.g. 460800 for 640x480.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0)
                    y = 0;
                // Each V,U pair covers two horizontal pixels, so it is read on even columns and
                // reused on odd ones.
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                
                // Fixed-point conversion scaled by 1024: 1192 is about 1.164*1024, so each result
                // carries 10 fraction bits.
                int y1192 = 1192 * y;
                int rInt = (y1192 + 1634 * v);
                int gInt = (y1192 - 833 * v - 400 * u);
                int bInt = (y1192 + 2066 * u);
                
                //Finds the cBType value (for example value == 4 on specific)
    	        if (cBType==4) {
    	                    // 262143 is 2^18-1: 8 integer bits plus the 10 fraction bits.
    	                    if (rInt < 0)
    	                        rInt = 0;
    	                    else if (rInt > 262143)
    	                        rInt = 262143;
    	                    if (gInt < 0)
    	                        gInt = 0;
    	                    else if (gInt > 262143)
    	                        gInt = 262143;
    	                    if (bInt < 0)
    	                        bInt = 0;
    	                    else if (bInt > 262143)
    	                        bInt = 262143;
    	
    	                    // r<<6, g>>2 and b>>10 each move bits 10-17 into the channel's byte.
    	                    // For luma 235 with no chroma, 219*1192=261048, and 261048>>10 gives
    	                    // 254 in every channel.
    	                    rgb[yp] = 0xff000000 | ((rInt << 6) & 0xff0000)
    	                            | ((gInt >> 2) & 0xff00)
    	                            | ((bInt >> 10) & 0xff);		
    	        	//If there is a target, pixels close to the target colour turn white and the rest keep their colour
    	        	if (targetColorInt != 0 && rgb[yp] > targetColorInt-500 && rgb[yp] < targetColorInt+500) {
    	                    // A window of 500 on the packed int is under two green steps of 256,
    	                    // so red and green must be nearly equal to the target's.
    	                    rgb[yp] = Color.WHITE;
    	        	}
    	        } else {
    	        	// Every mode other than 4 outputs opaque black for every pixel.
    	        	rgb[yp] = Color.BLACK;
    	        }
            }
        }
    }
    
    // Decodes only the luminance plane into a greyscale image
    public static void decodeYUV420SPGrayscale(int[] rgb, byte[] yuv420sp, int width, int height) {
        // Reads only the luma plane and writes the same value to R, G and B.
        final int frameSize = width * height;
        for (int pix = 0; pix < frameSize; pix++) {
            int pixVal = (0xff & yuv420sp[pix]) - 16;
            if (pixVal < 0) pixVal = 0;
            if (pixVal > 255) pixVal = 255;
            rgb[pix] = 0xff000000 | (pixVal << 8) | (pixVal << 16) | pixVal;
        }
    }
	
	public int getIntensityInt() {
		return intensityInt;
	}
	public void setIntensityInt(int intensityInt) {
		DrawOnTop.intensityInt = intensityInt;
	}
	public int getTargetColorInt() {
		return targetColorInt;
	}
	public void setTargetColorInt(int targetColorInt) {
		DrawOnTop.targetColorInt = targetColorInt;
	}
	public int getColorBType() {
		return colorBType;
	}
	public void setColorBType(int colorBType) {
		DrawOnTop.colorBType = colorBType;
	}

		    /**
		     * id is static, so every DrawOnTop reports the same id.
		     */
		    @Override
		    public int getId() {
		        return id;
		    }

		    @Override
		    public void setId(int id) {
		        DrawOnTop.id = id;
		    }
}
