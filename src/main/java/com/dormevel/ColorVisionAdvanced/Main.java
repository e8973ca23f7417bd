/*
 * Builds a fullscreen camera screen: a Preview with a DrawOnTop overlay stacked above it, whose
 * static settings (colour mode, intensity, id) are loaded from a one-row SQLite table. Startup
 * runs in order: checkKey sets the overlay's key flag, startApp opens the database through getNo
 * and seeds a default row when empty, getData pushes the stored values into DrawOnTop, and
 * checkEval compares the stored install date with today. savePrefs writes the overlay's current
 * settings back to that row.
 */
package com.dormevel.ColorvisionAdvanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dormevel.ColorVisionAdvanced.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Main.java - Main class to handle the DrawOnTop and Preview views + few other things
 */
public class Main extends Activity{
    SQLiteDatabase db;
    private int intensityInt;
    private int colorType;
    private int noRec = 0;
    private long installDate;
    private long dateDiff;
    private int backPress = 0;
    private boolean evalEnd = false;
    private boolean first = false;
    private int id;

	private Preview mPreview;
	private DrawOnTop mDrawOnTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if the master key app is installed
        checkKey();
        Eula eula = new Eula(this);
	    eula.show();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature only takes effect before content is set, so it must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 

        mDrawOnTop = new DrawOnTop(this);
        mPreview = new Preview(this, mDrawOnTop);
        setContentView(mPreview);
        // Added after the preview so the overlay draws above the camera image, both filling the
        // screen.
        addContentView(mDrawOnTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // Check from preference what type we want on first
        try {
            // Any exception while reading the stored row marks this as a first run, which later
            // triggers the evaluation check.
            getData();
        } catch (Exception e) {
        	first = true;
        }
        //Create database if doesn't exists
        startApp();
        
		// Check evaluation mode
        if (first==true) {
        	checkEval();
        }
        
        //Take the id passed by the launching intent, if any, and save it
        try
        {
        	Bundle extras = getIntent().getExtras();

        	// When the intent has no extras, getExtras returns null, this line throws, and the
        	// catch skips saving.
        	id = extras.getInt("q1");
        	mDrawOnTop.setId(id);
        	
        	savePrefs();
        } catch (Exception e) { }
    }
    private void checkKey() {
		try{
            String firstApp="com.dormevel.masterkeya";
        	// createPackageContext throws NameNotFoundException when that package is absent, so
        	// whether it is installed alone decides the key flag.
        	Context rContext = createPackageContext(firstApp, 0);
              // get shared preferences of MasterKey
              SharedPreferences getPrefs = rContext.getSharedPreferences("masterkey", 0);
              getPrefs.getString("keya", "No Value");
              setKey(true);  
      }catch(PackageManager.NameNotFoundException e)
      {
       setKey(false);
      }  
	}

    private static void setKey(boolean b) {
		DrawOnTop.key  = b;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// If the preferences were changed
        if (resultCode==5) {
        	mDrawOnTop.setId(4);
        }
		// If the Exit button was pressed
        if (resultCode==7) {
        	finish();       	
        }
    }  
    // Whenever the back button is pressed exit the application
  	@Override
  	public void onBackPressed() {
  		finish();
  	}
    
    private void checkEval() {
    	Date d1 = new Date();
        long currentDate = d1.getTime();
        // Integer division turns both millisecond times into whole days, e.g. 20000 days now minus
        // 19985 at install gives 15, which exceeds 14 and, without the key, shows the Question
        // dialog.
        dateDiff = (currentDate/86400000)-(installDate/86400000);
				if (dateDiff>14 && DrawOnTop.key!=true) {
			new Question(this).show();
        } else {
        	evalEnd = true;
        }
    }

    public void insertStandardPreffData(){
    	Calendar lCDateTime = Calendar.getInstance();
		long lDateTime = lCDateTime.getTimeInMillis();
    	// Values follow the column order: colour type 4, intensity 60, install time in
    	// milliseconds, id 1.
    	db.execSQL("INSERT INTO tbl_colorcam_prefs VALUES (4, 60, " + lDateTime + ", 1) ");
    }
    /** Picks the colour at the centre of the preview as the target colour */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The target becomes the pixel at the centre of the current bitmap; returning false keeps
    	// the options menu from being shown.
    	mDrawOnTop.setTargetColorInt(mDrawOnTop.getCenter());

        return false;
    }
    //Check if database is already there. If not, set the first record!
    public void startApp() {
        try
        {
       	 if (openOrCreateDatabase("ColorCam.db", SQLiteDatabase.CREATE_IF_NECESSARY, null) == null) {
       		 createTable(db);
       		 db.close();
       	 }
       } catch (Exception e) {}
        try {
        	// Throws once the table exists; each step has its own catch so one failure does not
        	// skip the ones after it.
        	createTable(db);
        } catch (Exception e) {}       
        try {
			// getNo assigns the db field, so it has to run before getData reads through it.
			getNo();
		} catch (Exception e) {}    
        try {
			getData();
		} catch (Exception e) {}        
    }
    

    public void getData() {
    	Cursor c = db.rawQuery("SELECT * FROM tbl_colorcam_prefs",
		     null);
		startManagingCursor(c);
		c.moveToFirst();
    	// Column indexes 0 to 3 follow the CREATE TABLE order; only the first row is read.
    	colorType = c.getInt(0);
    	intensityInt = c.getInt(1);
    	installDate = c.getLong(2);
    	id = c.getInt(3);
    	mDrawOnTop.setColorBType(colorType);
       	mDrawOnTop.setIntensityInt(intensityInt);
       	mDrawOnTop.setId(id);
    }
    
    public void getNo() {
        //Check if database is already there. If not, set the first record!
        db = openOrCreateDatabase("ColorCam.db",
        		SQLiteDatabase.CREATE_IF_NECESSARY,
        		null);
        String count = "SELECT count(*) FROM tbl_colorcam_prefs";
        Cursor mcursor = db.rawQuery(count, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        noRec = icount;
        if (noRec < 0) { 
        	noRec = 0;
        }
        // An empty table means first launch: show the intro messages and seed the default row.
        if (noRec < 1) {
         	Toast.makeText(getApplicationContext(), getResources().getString(R.string.rememberPref), Toast.LENGTH_LONG).show();	
         	Toast.makeText(getApplicationContext(), getResources().getString(R.string.intro), Toast.LENGTH_LONG).show();	
         	
         	insertStandardPreffData();
        }
    }
    
    public void createTable(SQLiteDatabase db) {
        // The passed handle is replaced by a fresh open of the same file, so the table is created
        // even when the argument is null; the db field is not updated here.
        db = openOrCreateDatabase("ColorCam.db",
        		SQLiteDatabase.CREATE_IF_NECESSARY,
        		null);
        db.execSQL("CREATE TABLE tbl_colorcam_prefs (colorType INT(1),intensityInt INT(3),installDate LONG PRIMARY KEY,id INT(1))");        
    }

    //Save all the preferences
    public void savePrefs() {
        // Every seeded row has a millisecond timestamp far above 1, so this condition updates the
        // stored row.
        db.execSQL("UPDATE tbl_colorcam_prefs SET intensityInt=" + mDrawOnTop.getIntensityInt() + " WHERE installDate > 1");
        db.execSQL("UPDATE tbl_colorcam_prefs SET colorType=" + mDrawOnTop.getColorBType() + " WHERE installDate > 1");
        try {
            db.execSQL("UPDATE tbl_colorcam_prefs SET id=" + mDrawOnTop.getId() + " WHERE installDate > 1");
        } catch (Exception e) {}

    }
}
