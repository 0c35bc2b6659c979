/*
 * Note editor that lays a movable, styled text field over a background picked from a saved
 * preference: one bitmap passed in the intent for the camera or gallery source, or nine bundled
 * images that a horizontal fling pages through for the canvas source. A transparent image view
 * sits over the text and takes its touches, so a tap clears the placeholder and opens the
 * keyboard, while a drag moves the text inside a 3% border of the flipper. refreshDummyWrapperView
 * must run after the text changes size or place to keep that layer lined up. Toolbar handlers
 * change font size, cycle alignment through a counter held in preferences, pick a typeface from
 * the font list, and open or close the discard dialog. Sharing renders the framed area to PNG
 * bytes, writes them to external storage and starts PublishActivity with the file URI, plus the
 * bytes on non-HDPI screens.
 */
package com.zenteria.pro.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talleria.uprise.UpRise;
import com.zenteria.pro.R;
import com.zenteria.pro.mColorPicker.views.ColorPickerView;
import com.zenteria.pro.utility.ApplicationConstants;
import com.zenteria.pro.utility.BaseEditText;
import com.zenteria.pro.utility.ZenteRiaSharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description : Note editing screen with flippable backgrounds
 * 
 */
public class PageFlipperActivity extends ListActivity implements
		OnGestureListener {
	
	// constants
	private final String INTENT_DATA_INITIAL_COLOR = "color";

	// instance fields
	private Bundle extras;
	/**
	 * Frame whose drawing cache becomes the shared picture; caching is switched on in
	 * initializeViewControls and rebuilt on every share.
	 */
	private FrameLayout flScreenCapture;
	private ViewFlipper viewFlipper = null;
	private BaseEditText edtComment = null;
	private GestureDetector gestureDetector = null;
	/**
	 * dummyWrapperView is the transparent layer over the text that receives its touches;
	 * setBackgroundImages is reassigned for each page added to the flipper.
	 */
	private ImageView setBackgroundImages = null, imgTextAlign = null,
			imgMoveText = null, dummyWrapperView = null,imgWaterMark=null;
	/**
	 * iXRatio and iYRatio hold the offset between the finger and the text box, set on ACTION_DOWN
	 * and subtracted on every move; iWidth, iHeight and the cursor sizes are cached on first
	 * press, with 0 meaning not yet measured; iAlignment is 0 for left, 1 for center and 2 for
	 * right.
	 */
	private int iXRatio = 0, iYRatio = 0, iCursorWidth = 0, iCursorHeight = 0,iHeight=0,iWidth=0,iAlignment=0;
	/**
	 * Latest drag point in the parent's coordinates; null means no ACTION_MOVE since the last
	 * release, which is how a tap is told apart from a drag.
	 */
	private Point mStartTouchPoint = null;
	/**
	 * Border kept free while dragging, as a percentage of flipper width or height; a
	 * 480-pixel-wide flipper keeps 14.4 pixels free.
	 */
	private final float textPaddingPercentage=3f;
	/**
	 * Cleared after a share starts PublishActivity and set again in onResume, so a second press
	 * before returning does nothing.
	 */
	private boolean isClickable=true;
	/**
	 * Set when the large layout is chosen; it also decides whether the picture bytes travel in the
	 * share intent.
	 */
	private boolean isHDPI=false;
	private Resources res;
	/**
	 * Font asset names shown in the list, from the free or the paid array depending on the stored
	 * status.
	 */
	private String fileNames[] = null;
	/**
	 * Row currently tinted blue in the font list, shared by the adapter and onListItemClick.
	 */
	private View lastSelectedView = null;
	private int displayHeight = 0, dispalyWidth = 0;
	private RelativeLayout rlDeleteDialog, rlFontListView;
	private ImageView imgDone;
	private ColorPickerView mColorPickerView;
	private Bitmap creatBitmap;
	Bitmap scaledBitmap;
	
	// flipper background images
	final int imgArrayId[] = { R.drawable.img_flipper_bg_one,R.drawable.img_flipper_bg_two,
			R.drawable.img_flipper_bg_three,R.drawable.img_flipper_bg_four,R.drawable.img_flipper_bg_five,
			R.drawable.img_flipper_bg_six,R.drawable.img_flipper_bg_seven,R.drawable.img_flipper_bg_eight,
			R.drawable.img_flipper_bg_nine };

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before any content view exists, giving the window a 32-bit
		// RGBA surface.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
				
		// UpRise ad request
		UpRise.upRise.requestInterstitialAd("Note creation screen open", null,
				null);
		
		
		
		// dynamic creation of screen layout
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		displayHeight = displaymetrics.heightPixels;
		dispalyWidth = displaymetrics.widthPixels;
		// check for HDPI screen
		if ((dispalyWidth >= 480) && (displayHeight >= 800)) {
			// Both sizes must reach the limits: 480x800 gets the large layout, 320x480 the default
			// one, and a landscape 800x480 the default too, since its height is under 800.
			this.setContentView(R.layout.pageflipper_screen_hdpi);			
			isHDPI=true;
		} else {
			this.setContentView(R.layout.pageflipper_screen);
		}
		// Must follow setContentView because it looks views up in the inflated layout. The counter
		// stored as 2 just below makes the first alignment press switch to center.
		initializeViewControls();
		// initialize the main menu visit counter
		ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.setIntValue(
						ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER,
						2);

		res = getResources();
		// set the font type array [free & paid]
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.getStringValue(ApplicationConstants.SHRD_PREF_APPLICATION_STATUS)
				.equals("Free")) {
			// The free status picks the free font array; any other status value picks the paid
			// one.
			fileNames = res.getStringArray(R.array.freefont_array);
			imgWaterMark.setVisibility(View.VISIBLE);
		} else {
			imgWaterMark.setVisibility(View.VISIBLE);
			fileNames = res.getStringArray(R.array.paidfont_array);
		}
		// The adapter gets the saved font name so that row is tinted when it is drawn.
		FontAdapter ItemsAdapter = new FontAdapter(this, R.layout.list,
				fileNames, ZenteRiaSharedPreference.getInstance(
						PageFlipperActivity.this).getStringValue(
						ApplicationConstants.SHRD_PREF_APPLICATION_FONT));
		setListAdapter(ItemsAdapter);
		// Hidden here and shown again further down only when the stored start flag is 1.
		imgDone.setVisibility(View.INVISIBLE);
		// gesture detector for flipping the backgrounds
		gestureDetector = new GestureDetector(this);
		// initial text color from the intent extras
		Bundle data = getIntent().getExtras();
		// Used when the intent has no "color" extra, as on the photo paths.
		int initialColor = 0xffEFEFEF; // Gray color
		if (data != null) {
			initialColor = data.getInt(INTENT_DATA_INITIAL_COLOR, initialColor);
		}

		// Each color the picker reports is applied straight to the text.
		mColorPickerView
				.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

					public void onColorChanged(int color) {
						edtComment.setTextColor(color);
					}
				});
		mColorPickerView.setColor(initialColor);
		mColorPickerView.setBorderColor(0xFF7E7E7E);

		// Background source comes from a saved preference: camera and gallery add one page from
		// the intent bitmap, canvas adds the bundled pages, and any other value adds none.
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.getStringValue(ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND)
				.equals("Camera")
				|| ZenteRiaSharedPreference
						.getInstance(PageFlipperActivity.this)
						.getStringValue(
								ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND)
						.equals("Gallery")) {
			// Placeholder text that a tap replaces with a single space.
			edtComment.setText(getResources().getString(R.string.CameraString));
			extras = getIntent().getExtras();
			if (extras != null) {
		    	setBackgroundImages = new ImageView(this);
		    	setBackgroundImages.setAdjustViewBounds(true);
		    	setBackgroundImages.setScaleType(ImageView.ScaleType.CENTER);
		    	
				// stretch the image to fill the flipper
				setBackgroundImages.setScaleType(ScaleType.FIT_XY);
				// The bitmap arrives as a Parcelable extra; when it is absent no page is added and
				// the flipper stays empty.
				Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra(
						"selectedImagePath");
				if (bitmap!=null) {
					setBackgroundImages.setImageBitmap(bitmap);
					// Add all views to the ViewFlipper
					viewFlipper.addView(setBackgroundImages,
							new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
				}
			}
		} else if (ZenteRiaSharedPreference.getInstance(
				PageFlipperActivity.this).getStringValue(
				ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND).equals(
				"Canvas")) {
			edtComment.setText(getResources().getString(R.string.CanvasString));
			// Each drawable becomes its own page in array order, so flings step through them in
			// that order.
			for (int backgroundId : imgArrayId) {
				setBackgroundImages = new ImageView(this);
				setBackgroundImages
						.setImageResource(backgroundId);
				setBackgroundImages.setScaleType(ScaleType.FIT_XY);
				// Add all views to the ViewFlipper
				viewFlipper.addView(setBackgroundImages, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}

		// The move icon stays hidden until a drag moves the text.
		imgMoveText.setImageResource(R.drawable.img_move_text);
		// All touches over the text go through the layer's listener, which separates taps from
		// drags.
		dummyWrapperView.setOnTouchListener(touchClickListner);
		imgMoveText.setVisibility(View.INVISIBLE);
		// Flag 1 means a font was already picked once, so the Done button shows from the start.
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this).getIntValue(
				ApplicationConstants.SHRD_PREF_MAIN_MENU_APPLICATION_START) == 1)
		{
			imgDone.setVisibility(View.VISIBLE);
		}
		
		// default text position
		RelativeLayout.LayoutParams lpEdtComment = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text starts 17 px from the left and 24 px from the top of its parent; the layer is
		// fitted to it later by refreshDummyWrapperView.
		lpEdtComment.setMargins(17, 24, 0, 0);
		edtComment.setLayoutParams(lpEdtComment);
		
	}// end of onCreate

	/**
	 * Shows the transparent layer again and refits it over the text, so the next touch goes to tap
	 * or drag handling instead of straight to the edit text.
	 */
	public void addTransperantLayer() {
		dummyWrapperView.setVisibility(View.VISIBLE);
		Log.e("Hide", "KeyBoard");
		refreshDummyWrapperView();
	}// end of addTransperantLayer

	@Override
	protected void onResume() {
		super.onResume();		
		// Re-allows sharing once the screen is back in front, for example after returning from
		// PublishActivity.
		isClickable=true;		
	}// end of onResume

	private void initializeViewControls() {
		flScreenCapture=(FrameLayout)findViewById(R.id.flScreenCapture);
		flScreenCapture.setDrawingCacheEnabled(true);
		edtComment = (BaseEditText) findViewById(R.id.edtComment);
		edtComment.setBackgroundColor(Color.TRANSPARENT);
		edtComment.setSourceActivity(this);
		// keep a space in the edit text when it is emptied
		edtComment.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs on every key and returns false, so the key is still handled as usual; an
				// emptied field gets one space back.
				if (edtComment.getText().toString().length() == 0) {
					edtComment.setText(" ");
				}
				return false;
			}
		});
		// Consumes each touch on the edit text and only raises the keyboard, so the view's own
		// touch handling is skipped here; the tap path in touchClickListner calls
		// edtComment.onTouchEvent directly, which does not pass through this listener.
		edtComment.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
				return true;

			}
		});
		// Bold sans serif stays in use until a font is picked from the list.
		edtComment.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

		imgMoveText = (ImageView) findViewById(R.id.imgMoveText);
		dummyWrapperView = (ImageView) findViewById(R.id.dummyWrapperView);
		dummyWrapperView.setBackgroundColor(Color.TRANSPARENT);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		imgTextAlign = (ImageView) findViewById(R.id.imgTextAlign);
		rlDeleteDialog = (RelativeLayout) findViewById(R.id.rlDeleteDialog);
		imgWaterMark=(ImageView)findViewById(R.id.imgWaterMark);
		mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		rlFontListView = (RelativeLayout) findViewById(R.id.rlFontListView);
		imgDone = (ImageView) findViewById(R.id.imgDone);
		
	}// end of initializeViewControls

	/**
	 * Touch handling of the transparent layer over the text: a tap opens
	 * the keyboard, a drag moves the text.
	 */
	public OnTouchListener touchClickListner = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			boolean bHandeled = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Flipper size is read on the first press, after layout; a 0 reading is tried
				// again on the next press.
				if (iHeight==0) {
					iHeight=viewFlipper.getHeight();
				}
				if (iWidth==0) {
					iWidth=viewFlipper.getWidth();
				}
				Log.e("H/W", iHeight+"==="+iWidth);
				if (iCursorHeight == 0) {
					iCursorHeight = imgMoveText.getHeight();
				}
				if (iCursorWidth == 0) {
					iCursorWidth = imgMoveText.getWidth();
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edtComment
						.getLayoutParams();
				RelativeLayout.LayoutParams lpDummy2 = (RelativeLayout.LayoutParams) dummyWrapperView
						.getLayoutParams();

				// check for text alignment
				switch (iAlignment) {
				case 2:// right alignment
					// For right alignment the X offset is the distance from the finger to the
					// text's right edge, taken as text width minus touch X, and it is added to the
					// point later.
					iXRatio = edtComment.getWidth() - (int) event.getX();
					iYRatio = lpDummy2.topMargin + (int) event.getY()
							- lp.topMargin;
					break;

				case 0:
				case 1:// left and center alignments
					// The layer's margins match the text's margins after refreshDummyWrapperView,
					// so this is the touch offset inside the text; margins of 17 and a touch at x
					// 30 give iXRatio 30.
					iXRatio = lpDummy2.leftMargin + (int) event.getX()
							- lp.leftMargin;
					iYRatio = lpDummy2.topMargin + (int) event.getY()
							- lp.topMargin;
					break;
				default:
					break;
				}
				bHandeled = true;
				break;

			case MotionEvent.ACTION_UP:
				// Releasing always hides the move icon.
				imgMoveText.setVisibility(View.INVISIBLE);
				// No move since the press, so the release counts as a tap: the placeholder gives
				// way to a space, the layer hides, the cursor goes to the end and the keyboard is
				// asked for.
				if (mStartTouchPoint == null) {
					Log.e("Single click", "Open the key board here");
					if (edtComment
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.CanvasString))
							|| edtComment
									.getText()
									.toString()
									.equals(getResources().getString(
											R.string.CameraString))) {
						edtComment.setText(" ");
					}
					dummyWrapperView.setVisibility(View.INVISIBLE);
					edtComment.requestFocus();
					int position = edtComment.length();
					Editable etComment = edtComment.getText();
					Selection.setSelection(etComment, position);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
					// The release is handed to the edit text's own handler and its result
					// returned, skipping the checks below.
					return edtComment.onTouchEvent(event);
				} else {
					// End of a drag: the layer is refitted to the text's new place and the point
					// cleared, and bHandeled false sends the release to the activity's
					// onTouchEvent.
					refreshDummyWrapperView();
					mStartTouchPoint = null;
					bHandeled = false;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// The point is the finger in the parent's coordinates: the layer's margins plus
				// the touch inside it. The layer only moves on release, so its margins stay fixed
				// for the whole drag.
				imgMoveText.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lpDummy1 = (RelativeLayout.LayoutParams) dummyWrapperView
						.getLayoutParams();
				// check for text alignment
				switch (iAlignment) {
				case 2:// right alignment
					mStartTouchPoint = new Point(lpDummy1.leftMargin
							+ (int) event.getX(), lpDummy1.topMargin
							+ (int) event.getY());

					break;
				case 0:
				case 1:// left and center alignments
					mStartTouchPoint = new Point(lpDummy1.leftMargin
							+ (int) event.getX(), lpDummy1.topMargin
							+ (int) event.getY());
					break;
				default:
					break;
				}
				bHandeled = true;
				break;
			default:
				break;
			}

			// Reached after a press or a move; placement runs only once a move has set the point.
			if (bHandeled) {
				if (mStartTouchPoint != null) {								
					switch (iAlignment) {
					case 2:
						// condition to check your drag is inside the viewflipper
						// or not along the right margin[3% space]
						if (mStartTouchPoint.x+iXRatio+iWidth*textPaddingPercentage / 100 > iWidth) {
							mStartTouchPoint.x = (int) (iWidth-(iWidth*textPaddingPercentage / 100)-iXRatio);
						}
						
						// Keeps the text's top at least the 3% border below the flipper's top.
						if (mStartTouchPoint.y - iYRatio < iHeight*textPaddingPercentage / 100) {
							mStartTouchPoint.y = (int) ((iHeight*textPaddingPercentage / 100)+iYRatio);
						}						
						// Bottom check: with iHeight 800, a 100-pixel text and iYRatio 20, a point
						// y of 720 gives 100 + 700 + 24 = 824, so y becomes (int)(800 - 100 - 24 +
						// 20) = 696 and the top margin 676, ending just at the border.
						float totalEdtHeight=edtComment.getHeight()+(mStartTouchPoint.y-iYRatio)+iHeight*textPaddingPercentage / 100;
						if (totalEdtHeight >iHeight) {														
							mStartTouchPoint.y = (int) (iHeight-edtComment.getHeight()-(iHeight*textPaddingPercentage / 100)+iYRatio);						
						}
						// Right-aligned text is placed by its right edge: width is point x plus
						// iXRatio, right margin is the rest of the flipper width; with x 415 and
						// iXRatio 50 that is width 465 and right margin 15.
						RelativeLayout.LayoutParams lpEdtComment =new RelativeLayout.LayoutParams(iWidth-(iWidth-(mStartTouchPoint.x+iXRatio)),RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpEdtComment.setMargins(0, (mStartTouchPoint.y-iYRatio), iWidth-(mStartTouchPoint.x+iXRatio), 0);					
						edtComment.setLayoutParams(lpEdtComment);					
						edtComment.invalidate();
						break;
						
					case 0:
					case 1:
						// Same border on the left: with iXRatio 30 on a 480-wide flipper, a point
						// x below 44.4 becomes (int)(14.4 + 30) = 44, so the left margin is 14.
						if (mStartTouchPoint.x - iXRatio < iWidth*textPaddingPercentage / 100) {
							mStartTouchPoint.x = (int) ((iWidth*textPaddingPercentage / 100) + iXRatio);
						}
						if (mStartTouchPoint.y - iYRatio < iHeight*textPaddingPercentage / 100) {
							mStartTouchPoint.y = (int) ((iHeight*textPaddingPercentage / 100) + iYRatio);
						}
						
						float totalHeight=edtComment.getHeight()+(mStartTouchPoint.y-iYRatio)+iHeight*textPaddingPercentage / 100;
						  if (totalHeight >iHeight) {																	
							mStartTouchPoint.y = (int) (iHeight-edtComment.getHeight()-(iHeight*textPaddingPercentage / 100)+iYRatio);
						}
						// Left and center text is placed by its top-left corner and keeps its
						// natural size.
						RelativeLayout.LayoutParams lpEdtComment1 =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpEdtComment1.setMargins(mStartTouchPoint.x-iXRatio, (mStartTouchPoint.y-iYRatio), 0, 0);																			
						edtComment.setLayoutParams(lpEdtComment1);					
						edtComment.invalidate();
						break;
					default:
						break;
					}
					
					RelativeLayout.LayoutParams lpImgMove = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Centers the move icon on the finger by subtracting half of its cached size.
					lpImgMove.setMargins(mStartTouchPoint.x - iCursorWidth / 2,
							mStartTouchPoint.y - iCursorHeight / 2, 0, 0);
					imgMoveText.setLayoutParams(lpImgMove);
					imgMoveText.invalidate();
				}
				// Press and move are always consumed here; other actions go to the activity's
				// touch handling.
				return true;
			} else {
				return PageFlipperActivity.this.onTouchEvent(event);
			}

		} // Function

	};// End of onTouch

	
	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the canvas source pages through backgrounds; a single camera or gallery page
		// ignores flings.
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.getStringValue(ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND)
				.equals("Canvas")) {
			if ((e1 != null) && (e2 != null)) {
				// Needs more than 120 px of sideways travel between press and release; a press at
				// x 400 released at 250 moves 150 px leftward and shows the next page.
				if (e1.getX() - e2.getX() > 120) {// Right to left
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							this, R.anim.push_left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							this, R.anim.push_left_out));
					viewFlipper.showNext();
				} else if (e1.getX() - e2.getX() < -120) {// Left to right
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							this, R.anim.push_right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							this, R.anim.push_right_out));
					viewFlipper.showPrevious();
				}
			}
		}
		// Returns true whether or not a page changed.
		return true;
	}// end of onFling

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	public void onLongPress(MotionEvent e) {
		// onLongPress, onScroll, onShowPress, onSingleTapUp and onDown do nothing; only onFling
		// acts.
		return;
	}// end of onLongPress

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}// end of onscroll

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	public void onShowPress(MotionEvent e) {

		return;

	}// end of onShowPress

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}// end of onSingleTapUp

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, including releases passed on by the layer, feed the
		// gesture detector, whose result is returned.
		return gestureDetector.onTouchEvent(event);
	}// end of onTouchEvent

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}// end of onDown

	/**
	 * 
	 * @param v
	 */
	public void onClickFontZoomOut(View v) {
		// Grows the text one pixel per press while it is at most 100 px, so it stops at 101; the
		// size is set in pixels to match getTextSize.
		if (edtComment.getTextSize() <= 100) {
			float fontsize = edtComment.getTextSize() + 1;
			edtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			// The text's size changed, so the touch layer is refitted over it.
			refreshDummyWrapperView();
		}
	}// end of onClickFontZoomOut

	/**
	 * 
	 * @param v
	 */
	public void onClickFontZoomIn(View v) {
		// Shrinks one pixel per press while at least 6 px, so it stops at 5.
		if (edtComment.getTextSize() >= 6) {
			float fontsize = edtComment.getTextSize() - 1;
			edtComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			refreshDummyWrapperView();
		}

	}// end of onClickFontZoomIn

	/**
	 * 
	 * @param v
	 */
	public void onClickFontFace(View v) {
		// Opens the font list; onClickDone or the first pick closes it.
		rlFontListView.setVisibility(View.VISIBLE);
	}// end of onClickFontFace

	/**
	 * 
	 * @param v
	 */
	public void onClickFontAlignment(View v) {

		// Cycles by the stored counter: 1 sets left and stores 2, 2 sets center and stores 3, 3
		// sets right and stores 1; any other stored value leaves alignment as it is. iAlignment
		// set here drives the drag math.
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.getIntValue(
						ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER) == 1) {
			imgTextAlign
					.setBackgroundResource(R.drawable.img_press_text_align_left);
			edtComment.setGravity(Gravity.LEFT);			
			iAlignment=0;
			ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
					.setIntValue(
							ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER,
							2);
		} else if (ZenteRiaSharedPreference.getInstance(
				PageFlipperActivity.this).getIntValue(
				ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER) == 2) {
			imgTextAlign
					.setBackgroundResource(R.drawable.img_press_text_align_center);
			edtComment.setGravity(Gravity.CENTER);			
			iAlignment=1;
			ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
					.setIntValue(
							ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER,
							3);
		} else if (ZenteRiaSharedPreference.getInstance(
				PageFlipperActivity.this).getIntValue(
				ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER) == 3) {
			imgTextAlign
					.setBackgroundResource(R.drawable.img_press_text_align_right);
			edtComment.setGravity(Gravity.RIGHT);			
			iAlignment=2;
			ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
					.setIntValue(
							ApplicationConstants.SHRD_PREF_MAIN_MENU_VISIT_COUNTER,
							1);
		}
	}// end of onClickFontAlignment

	/**
	 * 
	 * @param v
	 */
	public void onClickClose(View v) {
		// Only shows the discard dialog; onClickContinueNote hides it and onClickTrashIt closes
		// the screen.
		rlDeleteDialog.setVisibility(View.VISIBLE);
	}// end of onClickClose

	/**
	 * 
	 * @param v
	 */	
	public void onClickShare(View v) {	
		if (isClickable) {
			creatBitmap = null;
			scaledBitmap = null;			
			// Destroying and rebuilding the cache makes the capture show the frame as it is now.
			flScreenCapture.destroyDrawingCache();
			flScreenCapture.setDrawingCacheEnabled(true);
			flScreenCapture.buildDrawingCache(true);
			creatBitmap = flScreenCapture.getDrawingCache();
					
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		// PNG is lossless, so the quality value 100 does not change the output.
		creatBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] pictureData = baos.toByteArray();
		
		// writing Zenteria.jpg to external storage
		File fileObj=new File(Environment.getExternalStorageDirectory()+File.separator+"Zenteria.jpg");
		// The same file path is reused on every share; FileOutputStream overwrites an existing
		// file.
		Uri uri=Uri.parse("file:///"+Environment.getExternalStorageDirectory()+File.separator+"Zenteria.jpg");	
		FileOutputStream fo;
		try {
			fileObj.createNewFile();
		    fo = new FileOutputStream(fileObj);
		    fo.write(pictureData);
		    fo.close();
		} catch (IOException e) {
			// A write failure is only printed; the activity below still starts with the URI.
			e.printStackTrace();
		}		
		
		// pass the picture bytes (non-HDPI only), the file uri and the HDPI flag
			Intent intent = new Intent(this, PublishActivity.class);
			// Bytes go in the intent only on non-HDPI screens; an HDPI receiver gets the URI and
			// the flag.
			if (!isHDPI) {
				intent.putExtra("picture", pictureData);
			}		
			intent.putExtra("uri", uri);
			intent.putExtra("isHDPI", isHDPI);
			startActivity(intent);			
			isClickable=false;		
		}
	}// end of onClickShare	
	
	
	/**
	 * Back closes the screen at once without the discard dialog.
	 */
	public void onBackPressed() {		
		finish();		
	}

	/**
	 * 
	 * @param v
	 */
	public void onClickEditText(View v) {
		// Same steps as a tap on the layer: clear the placeholder, hide the layer, move the cursor
		// to the end and request the keyboard.
		if (edtComment.getText().toString()
				.equals(getResources().getString(R.string.CanvasString))
				|| edtComment
						.getText()
						.toString()
						.equals(getResources().getString(R.string.CameraString))) {
			edtComment.setText(" ");
		}
		dummyWrapperView.setVisibility(View.INVISIBLE);
		edtComment.requestFocus();
		int position = edtComment.length();
		Editable etComment = edtComment.getText();
		Selection.setSelection(etComment, position);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
	}// end of onClickEditText

	/**
	 * 
	 * @param v
	 */
	public void onClickDone(View v) {
		// Closes the font list; the chosen typeface stays applied.
		rlFontListView.setVisibility(View.INVISIBLE);
	}// end of onClickDone

	/**
	 * 
	 * @param v
	 */
	public void onClickContinueNote(View v) {
		rlDeleteDialog.setVisibility(View.INVISIBLE);
	}// end of onClickContinueNote

	/**
	 * 
	 * @param v
	 */
	public void onClickTrashIt(View v) {
		// UpRise ad request
		UpRise.upRise.requestDialogAd("Trash it button", null,
				null);
		// Sends the ad request, then hides the dialog and closes the note without saving anything.
		rlDeleteDialog.setVisibility(View.INVISIBLE);			
		this.finish();
	}// end of onClickTrashIt

	/**
	 * Fits the transparent touch layer over the text.
	 */
	private void refreshDummyWrapperView() {
		// Empty text: the layer covers the whole flipper at 0,0 and the text's stored margins are
		// zeroed. Otherwise it takes the text's size at the text's left and top margins, for
		// example 200x50 at 17,24.
		RelativeLayout.LayoutParams lpComment = (RelativeLayout.LayoutParams) edtComment
				.getLayoutParams();
		RelativeLayout.LayoutParams lpDummy = null;
		if (edtComment.length() == 0) {
			lpDummy = new RelativeLayout.LayoutParams(viewFlipper.getWidth(),
					viewFlipper.getHeight());
			lpComment.leftMargin = 0;
			lpComment.topMargin = 0;
		} else {
			lpDummy = new RelativeLayout.LayoutParams(edtComment.getWidth(),
					edtComment.getHeight());
		}
		lpDummy.setMargins(lpComment.leftMargin, lpComment.topMargin, 0, 0);
		dummyWrapperView.setLayoutParams(lpDummy);
	}// end of refreshDummyWrapperView

	/**
	 * List adapter showing each font name in its own typeface.
	 */
	private class FontAdapter extends BaseAdapter {
		/**
		 * Entries shown by the list, in the same order as fileNames, so a click position indexes
		 * both.
		 */
		String[] items;
		/**
		 * Entry to tint; starts as the saved font and is replaced by onListItemClick.
		 */
		private String fontName = null;

		public FontAdapter(Context context, int textViewResourceId,
				String[] items, String _fontName) {
			this.items = items;
			fontName = _fontName;
		}// end of FontAdapter

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused; otherwise a fresh row is inflated.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list, null);
			}
			TextView txtFontName = (TextView) view
					.findViewById(R.id.txtFontName);
			TextView txtFontFace = (TextView) view
					.findViewById(R.id.txtFontFace);
			// A reused row may still carry the highlight of the row it showed before.
			view.setBackgroundColor(Color.TRANSPARENT);
			if (fontName != null) {
				// The row whose entry equals the picked font name is highlighted and remembered.
				// onListItemClick clears that highlight on the next pick.
				if (items[position].equals(fontName)) {
					lastSelectedView = view;
					lastSelectedView.setBackgroundColor(getResources().getColor(
							R.color.blue));
				}
			}
			// Drops the last four characters of the entry for display, so every entry must be at
			// least four characters long.
			txtFontName.setText(items[position].substring(0,
					items[position].length() - 4));
			txtFontFace.setText(items[position].substring(0,
					items[position].length() - 4));
			try {
				// File is used only to take the name after the last separator; a typeface that
				// fails to load is printed and the row keeps its default look.
				File file = new File(items[position]);
				txtFontFace.setTypeface(Typeface.createFromAsset(getAssets(),
						file.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}// end of getView

		public int getCount() {
			// One row per entry.
			return items.length;
		}// end of getCount

		public Object getItem(int position) {
			// Rows are identified by position only; the position doubles as item and id.
			return position;
		}// end of getItem

		public long getItemId(int position) {
			return position;
		}// end of getItemId
	}// end of FontAdapter

	/*
	 * call from the listview select font
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// The full entry is the asset path here, while the adapter loads only its bare file name.
		edtComment.setTypeface(Typeface.createFromAsset(getAssets(),
				fileNames[position]));
		edtComment.setBackgroundColor(Color.TRANSPARENT);
		ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this).setStringValue(
				ApplicationConstants.SHRD_PREF_APPLICATION_FONT, fileNames[position]);
		// First ever pick (flag 0): show Done, close the list and store 1, so later picks leave
		// the list open until Done.
		if (ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
				.getIntValue(
						ApplicationConstants.SHRD_PREF_MAIN_MENU_APPLICATION_START) == 0) {
			imgDone.setVisibility(View.VISIBLE);
			rlFontListView.setVisibility(View.INVISIBLE);
			ZenteRiaSharedPreference.getInstance(PageFlipperActivity.this)
					.setIntValue(
							ApplicationConstants.SHRD_PREF_MAIN_MENU_APPLICATION_START,
							1);
		}
		// Moves the blue tint from the last row to the clicked one.
		if (lastSelectedView != null) {
			lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
		}
		lastSelectedView = v;
		lastSelectedView.setBackgroundColor(getResources().getColor(
				R.color.blue));
		// Rows drawn again while scrolling highlight the new pick.
		((FontAdapter) getListAdapter()).fontName = fileNames[position];
	}// end of onListItemClick

}// end of PageFlipperActivity
