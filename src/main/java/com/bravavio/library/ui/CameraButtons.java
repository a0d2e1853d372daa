/*
 * Builds a row of camera-switch buttons inside the given layout and keeps one of them highlighted
 * as the active camera. The constructor starts in a loading state, with the spinner shown and the
 * row hidden. A click hands the camera index to the supplied ChangeCam and runs it. Callers then
 * bracket a switch with cameraChanging and cameraChanged, which post their view changes to the UI
 * thread of the Activity passed as context.
 */
package com.bravavio.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.bravavio.library.MTThreesixtyActivity;
import com.bravavio.library.R;

import java.util.ArrayList;

public class CameraButtons {
	
	static final int blackColor = Color.parseColor("#000000");
	static final int whiteColor = Color.parseColor("#ffffff");
	/**
	 * Buttons are kept in camera order, so a button's index in this list is its camera number;
	 * setActiveCamera relies on that.
	 */
	final ArrayList<Button> buttons = new ArrayList<Button>();
	
	ProgressBar mProgressBar;
	LinearLayout mCameraLayout;
    Activity mContext;

	public CameraButtons(int noOfCameras, LinearLayout cameraButtonMenu,ProgressBar progressBar,final MTThreesixtyActivity.ChangeCam change, final Context context) {
//		this will create buttons to switch cameras
		mProgressBar = progressBar;
		mCameraLayout = cameraButtonMenu;
		// The context must be an Activity because cameraChanging and cameraChanged need
		// runOnUiThread; any other Context fails this cast.
		mContext = (Activity)context;

		// Start in the loading state; the row stays hidden until cameraChanged is called.
		mProgressBar.setVisibility(View.VISIBLE);
		mCameraLayout.setVisibility(View.INVISIBLE);

		if(noOfCameras > 1){
			// if there is only 1 camera the creating buttons is unnecessary
			
			for(int i = 0; i < noOfCameras ; i ++){ // iterate for all cameras
				final Button cameraButton = new Button(context);
				
				cameraButton.setText("C"+(i+1)); // label the button with its camera number
				
				if(i == 0){ // the first camera starts out selected
					cameraButton.setTextColor(blackColor);
					cameraButton.setBackgroundResource(R.drawable.bravavio_button_selected);
				}else{
					cameraButton.setTextColor(whiteColor);
					cameraButton.setBackgroundResource(R.drawable.bravavio_button);
				}
							
				TableLayout.LayoutParams l = new TableLayout.LayoutParams();
				// Each button is 60 by 30 dp converted to pixels, e.g. 120 by 60 at a density of
				// 2.0, and the equal weight shares spare width evenly.
				l.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
				l.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
				l.weight = 1.0f;
				
				cameraButton.setLayoutParams(l);
				
				
				cameraButtonMenu.addView(cameraButton);
				
				buttons.add(cameraButton);

                // Copy the loop index into a final local so each listener keeps its own camera
                // number.
                final int cam = i;

				cameraButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

						// With no ChangeCam a click does nothing, not even the highlight.
						if(change != null){
                            change.setCam(cam);
                            try {
                                // call() may throw; the error is only printed, and the highlight
                                // below still moves to the clicked camera.
                                change.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setActiveCamera(cam);
                        }

                    }
                });
				
			}
		}
	}

    public void cameraChanging(){
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                mCameraLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void cameraChanged(final int currentCamera){
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setVisibility(View.INVISIBLE);
                mCameraLayout.setVisibility(View.VISIBLE);
                // Highlight the camera the caller reports, which may differ from the last one
                // clicked.
                setActiveCamera(currentCamera);
            }
        });
    }

    private void setActiveCamera(int cameraNumber){ // highlight the button of the chosen camera
        // Exactly one button is highlighted when cameraNumber is within 0 to size-1. Any other
        // value, such as -1, leaves every button in the default style. With a single camera the
        // list is empty and nothing changes.
        for(int i = 0;i<buttons.size();i++){
            Button button = buttons.get(i);
            if(i == cameraNumber){ // set background and text color

                button.setTextColor(blackColor);
                button.setBackgroundResource(R.drawable.bravavio_button_selected);
            }else{
                // set default background and text color

                button.setTextColor(whiteColor);
                button.setBackgroundResource(R.drawable.bravavio_button);
            }
        }
    }
}
