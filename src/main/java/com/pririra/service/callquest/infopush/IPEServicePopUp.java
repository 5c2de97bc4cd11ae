/*
 * Shows a call-related popup that can appear over the lock screen. onCreate takes an Intent (the
 * launching one, or the one saved by onSaveInstanceState on recreation) and reads payload and
 * service data from it, using a different path per SDK level. It then styles two text views from
 * the service data's fields and colours the message segments that parseSegments extracts. The
 * first button either opens the visual link and closes, or, when the keyguard is locked, registers
 * an IPEPopUpReceiver and starts an activity first. onDismiss, onFinish, back and the second
 * button send feedback and finish, except that on R+ a tag set by that locked-screen click absorbs
 * one dismiss or finish call.
 */
package com.pririra.service.callquest.infopush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.launcher.LauncherConstants;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.service.callquest.visualLink.VlViewLauncher;
import com.pririra.util.Callback;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.FeedbackSender;
import com.pririra.util.ResourceUtil;
import com.pririra.util.StringUtils;

import java.util.ArrayList;

import app.glue.PopUpReceiver;
import app.glue.IPEPopUpReceiver;
import app.glue.StringDecoder;

public class IPEServicePopUp extends Activity implements View.OnClickListener, Callback {

	private static final String textU = StringDecoder.decode("");
	 
	private static final String textV = StringDecoder.decode("");

	private static final String textP = StringDecoder.decode("");

	private static final String textR = StringDecoder.decode("");
 	
	private static final String textW = StringDecoder.decode("");

	private static final String textS = StringDecoder.decode("");
	
    private static final String textO = StringDecoder.decode("");

	private static final String textN = StringDecoder.decode("");
	
	private static final String textQ = StringDecoder.decode("");

	private static final String textX = StringDecoder.decode("");

	/**
	 * Kept so onSaveInstanceState can store it, which lets a recreated instance rebuild from the
	 * same data instead of from getIntent.
	 */
	private Intent intent = null;
    private CallQuestPayloadData payloadData = null;
    private CallQuestServiceData serviceData;
    private long timestamp;
    /**
     * True when any of three call-end bits is set in the service data flags; passed to every
     * visual link variant.
     */
    private boolean callEnded;
    /**
     * Set to this only at the end of a complete onCreate and cleared in onDestroy, so getListener
     * returns null before setup finishes or after teardown.
     */
    private Callback listener;
    private PopUpReceiver notifyReceiver; 

    private Button button;
    
    private IPEPopUpReceiver receiver;

    /**
     * Parallel lists filled together by parseSegments: colors at index i holds the six characters
     * taken for texts at index i.
     */
    private ArrayList texts = null;
    private ArrayList colors = null;
    /**
     * Trailing message text after the last segment; stays null unless parseSegments finds at least
     * two characters left over.
     */
    private String remainder;
    
    /**
     * Static handle that onCreate overwrites with the newest instance.
     */
    public static Activity activity;

    /**
     * Static accessor that gives outside code the private listener of a given instance.
     */
    public static Callback getListener(IPEServicePopUp ref) {
    	
    	return ref.listener;
    	
    }

    /**
     * Returns the receiver registered by a locked-screen click, or null if none is registered.
     */
    public static IPEPopUpReceiver getReceiver(IPEServicePopUp ref) {
    	
    	return ref.receiver;
    	
    }
	
	/**
	 * Builds a launcher from the payload and remark, then chooses the view by comparing the phone
	 * number field against two fixed strings, ignoring case. When the first matches, R+ opens the
	 * full variant with the image path and older SDKs the short one. When the second matches, the
	 * brief variant opens. When neither matches, nothing opens.
	 */
	private void startVisualLink() {
		
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		  
        VlViewLauncher vlViewLauncher = new VlViewLauncher(this, payloadData, serviceData.getRemark());
        
        if (serviceData.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {

        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        		vlViewLauncher.openVlFull(serviceData.getDisplayName(), serviceData.getImagePath(), serviceData.getMessage(), serviceData.getSubject(), callEnded, serviceData.getRetryCount());
        	}else {
        		vlViewLauncher.openVlShort(serviceData.getDisplayName(), serviceData.getMessage(), serviceData.getSubject(), callEnded, serviceData.getRetryCount());
        	}
           
        } else if (serviceData.getPhoneNumber().equalsIgnoreCase(StringDecoder.decode(""))) {
        	 
            vlViewLauncher.openVlBrief(serviceData.getVlBriefData(), callEnded, serviceData.getRetryCount());

        }
        
    }
	
    /**
     * Static entry point that lets other code start the visual link on a given instance.
     */
    public static void launchVisualLink(IPEServicePopUp ref) {
    	
    	ref.startVisualLink();
    	
    }
    
    // Splits the message into text segments with their colors; trailing text goes to remainder.
    private void parseSegments(String str) {
    	 
        // Each segment is assumed to start at pos with pre, then one character, six colour
        // characters, one more character, the text, and finally the first following post marker.
        String pre = StringDecoder.decode("");
        String post = StringDecoder.decode("");
        
        int pos = 0;
        int sz = str.length();
        
        int elen = pre.length();
        
        for (;;) {
        	
            // Stops at the first position with no further post marker. Anything after the last
            // marker is handled as the remainder below.
            int idx = str.indexOf(post, pos);
            
            if (idx < 0)
            	
                break;
            
            int e = idx + post.length();
            
            String seg = str.substring(pos, e);
            
            // The text begins 8 characters past the end of pre, i.e. after the separator, six
            // colour characters and separator.
            int si = 8 + pre.length();
            int ei = seg.indexOf(post);
            
            String st = seg.substring(si, ei);
            
            // The colour is taken from fixed offsets inside the segment: characters elen+1 up to,
            // but not including, elen+7.
            String ss = seg.substring(elen + 1, elen + 7);
            
            texts.add(st);
            colors.add(ss);
            
            pos = e;
           
        } 
        
        // Keeps the rest only when at least two characters remain. With a length of 20, pos 19
        // returns, while pos 18 stores a 2-character remainder.
        if (sz <= pos + 1)
        	
            return;
        
        remainder = str.substring(pos);
        
        
    }
 
    /**
     * Returns true as soon as any display reported by DisplayManager is in STATE_ON. onCreate uses
     * it to choose the background.
     */
    private boolean hasActiveDisplay() {
 
        DisplayManager ms = (DisplayManager) getSystemService(StringDecoder.decode(""));
        
         
        Display avail[] = ms.getDisplays();
         
        for (int i = 0; i < avail.length; i ++) {
        	
            if (avail[i].getState() == Display.STATE_ON)
                return true;
            
        }
        
        return false;
        
    }

	 
    /**
     * Callback hook. On R+ with the keyguard locked, a true tag on the button means a
     * locked-screen click just happened: this call resets the tag to false and the popup stays
     * open. Any other case sends feedback and finishes.
     */
    @Override
    public void onDismiss() {
    	
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && DeviceUtils.isKeyguardLocked(this)) {

        	// The null test comes first because unboxing a missing tag to boolean would throw.
        	if (button.getTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))) != null && ((boolean)button.getTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))))) {
            	   button.setTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")), false);
    		} else {
    			FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);
    			
    			finish();
    		}
        }else {
        	FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);
        	
        	finish();
        }
        
         
    }

    
    /**
     * Callback hook that follows the same tag, feedback and finish steps as onDismiss.
     */
    @Override
    public void onFinish() {
    	 
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && DeviceUtils.isKeyguardLocked(this)) {

        	if (button.getTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))) != null && ((boolean)button.getTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))))) {
            	   button.setTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")), false);
    		} else {
    			FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);
    			
    			finish();
    		}
        }else {
        	FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);
        	
        	finish();
        }
        
    }

	/**
	 * Sends feedback and finishes in every case, without the keyguard or tag checks that onDismiss
	 * and onFinish make.
	 */
	@Override
	public void onBackPressed() {
		
	    FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);
	    
		finish();
		
	}
	 
    @Override
    public void onClick(View v) {
    	
        // Button ids are resolved at runtime through ResourceUtil, so this compares against
        // looked-up values rather than constants.
        int id = v.getId();
        
        if (id == ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))) {
            // In the locked branch, R+ tags the button true so the next dismiss or finish call is
            // absorbed once. startVisualLink is not called here; the instance stays open and is
            // reachable through getReceiver and launchVisualLink.
            if ( DeviceUtils.isKeyguardLocked(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                	button.setTag(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")), true);
                } 
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
                
                // Unregistering the previous receiver first means repeated clicks never leave two
                // receivers registered.
                if (receiver != null) {
	                
	                unregisterReceiver(receiver);
	                
	                receiver = null;
	                
                }
                
                receiver = new IPEPopUpReceiver(this, null);
      
                // Registration and the activity start share one try block, so if registration
                // throws, no activity starts; the error is only logged and the popup stays.
                try {
                	
                	registerReceiver(receiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_NOT_EXPORTED);
	             
		            Intent i = new Intent();
		            
		            i.setAction(StringDecoder.decode(""));
		            i.addCategory(StringDecoder.decode(""));
		             
		            startActivity(i);
	            
                }catch(Exception e) {
                	
                	DebugLog.printStack(e);
                	
                }
                
                
            } else {
            	
                // In the unlocked branch, the activity start is attempted and then the visual link
                // opens and the popup finishes, whether or not that start failed.
                try { 
		            Intent i = new Intent();
		            
		            i.setAction(StringDecoder.decode(""));
		            i.addCategory(StringDecoder.decode(""));
		             
		            startActivity(i);
                }catch(Exception e) {
                	
                	DebugLog.printStack(e);
                	
                }

                
                startVisualLink();
                
                finish();
                 
            }
           
        } else if (id == ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))) {

    	    FeedbackSender.sendCallQuestFeedbackTo(this, StringDecoder.decode(""), "", payloadData);

    	    finish();
    	    
        }
        
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// Overwrites the static handle, so after several launches it points at the most recently
		// created popup.
		activity = this;	
		
		setContentView(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
		
		// Lets the window show above the keyguard, which the locked-screen branches in onClick,
		// onDismiss and onFinish depend on.
		getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);

               LinearLayout ll = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode(""))); 
               TextView tv1 = (TextView) findViewById(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
               TextView tv2 = (TextView) findViewById(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
               
               button = (Button) findViewById(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
               button.setOnClickListener(this);
               
               Button b = (Button) findViewById(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
               b.setOnClickListener(this);
               
               // The background is transparent only when a display is on and the keyguard is
               // unlocked. It is solid black when the screen is off or locked.
               if(hasActiveDisplay() && !DeviceUtils.isKeyguardLocked(this)) {
              	 
            	   ll.setBackgroundColor(Color.TRANSPARENT);
            	   
               }else {
            	   ll.setBackgroundColor(Color.rgb(0, 0, 0));
               }
                
               // A fresh start reads the launching Intent. Recreation reads the one saved in
               // onSaveInstanceState, using the typed getParcelable on TIRAMISU+; a failure there
               // sends an error report and finishes.
               if (savedInstanceState == null) { 
	               intent = getIntent();
               } else {
                    
            	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            		   
                       try { 
                    	   intent = savedInstanceState.getParcelable(StringDecoder.decode(""), Intent.class);
                        } catch(Exception e) { 
                        	
                            FeedbackSender.sendErrorReport(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                            
                        	finish();
                        	
                        	return;
                        	
                        }
                       
            	   }else {
            		   
            		   intent = savedInstanceState.getParcelable(StringDecoder.decode(""));
            	   }
                    
               }
                 
               // A null Intent, for example when nothing was saved, ends the popup before any
               // field is touched.
               if (intent == null) 
               {
                    
            	    finish();
            	   
            	    return;
               }
                    

                    try {

                    	// Three extraction paths are used: typed extras on UPSIDE_DOWN_CAKE+,
                    	// untyped extras on TIRAMISU, and a nested bundle extra on older SDKs. If
                    	// that bundle is absent, the NullPointerException falls into the catch,
                    	// which reports and finishes.
                    	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                    		payloadData = intent.getParcelableExtra(StringDecoder.decode(""), CallQuestPayloadData.class);
							serviceData = intent.getParcelableExtra(StringDecoder.decode(""), CallQuestServiceData.class);
                    	}else {
                    		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    		    payloadData = intent.getParcelableExtra(StringDecoder.decode(""));
                    		    serviceData = intent.getParcelableExtra(StringDecoder.decode(""));
                    		}else {

                    			Bundle extras = intent.getBundleExtra(StringDecoder.decode(""));
                    			
                        	    payloadData = extras.getParcelable(StringDecoder.decode(""));
                        	
                        	    serviceData = extras.getParcelable(StringDecoder.decode(""));

                    		}
                    	}
                    		
                    	
                    } catch(Exception e) { 
                        
                        FeedbackSender.sendErrorReport(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                        
                        finish();
                        
                        return;
                        
                    }
                    
                    // Defaults to 0 when the extra is absent. It is only stored here.
                    timestamp = intent.getLongExtra(StringDecoder.decode(""), 0);
                
                 
                    // Only missing serviceData ends the popup; a null payloadData is passed on to
                    // the feedback and launcher calls as it is.
                    if (serviceData == null) {
                         
                        finish();
                         
                        return;
                        
                    }
                    
                    byte flags = serviceData.getCallStateFlags();
                    
                    // With only the end-from-calling bit set, callEnded is true; with flags equal
                    // to 0 it is false.
                    callEnded = (flags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGING.byteValue()) != 0 || 
                                (flags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_CALLING.byteValue()) != 0 || 
                                (flags & LauncherConstants.CALLQUEST_SERVICE_CALL_STATE_END_FROM_RINGINGCALL.byteValue()) != 0; 
                   
                    DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("")+callEnded);
                    
                    // The keyword becomes tv1's text and the sort key becomes the message. Each
                    // falls back to a string resource when empty.
                    String value = serviceData.getKeyword();
                    
                    if (StringUtils.isEmpty(value))
                        value = (String) getText(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
                    
                    String msg = serviceData.getSortKey();
                    
                    if (StringUtils.isEmpty(msg))
                        msg = (String) getText(ResourceUtil.getResourceId(this, StringDecoder.decode(""), StringDecoder.decode("")));
                    
                    // The city value is used as tv1's colour text: empty gives a fixed default,
                    // and otherwise a fixed prefix is added unless it is already there. The result
                    // goes to Color.parseColor.
                    String color = serviceData.getCity();
                    
                    if (StringUtils.isEmpty(color)) {
                         
                        color = StringDecoder.decode("");
                        
                    } else if (!color.startsWith(StringDecoder.decode(""))) { 
                         
                        color = StringDecoder.decode("") + color;
                        
                    }
                    
                    // The address selects tv1's size and the region its bold flag. Values that
                    // match none of the cases below keep the layout's own settings.
                    String n = serviceData.getAddress();
                    
                    if (StringUtils.isEmpty(n)) {
                         
                        n = StringDecoder.decode("");
                        
                    }
                    
                    String sz = serviceData.getRegion();
                    
                    if (StringUtils.isEmpty(sz))
                        sz = StringDecoder.decode("");
                    
                    // The timezone becomes tv2's colour through the same default-or-prefix steps
                    // used for the city.
                    String c = serviceData.getTimezone();
                    
                    if (StringUtils.isEmpty(c)) {
                         
                        c = StringDecoder.decode("");
                        
                    } else if (!c.startsWith(StringDecoder.decode(""))) { 
                         
                        c = StringDecoder.decode("") + c;
                        
                    }
                    
                    // The language selects tv2's size (12, 14 or 16 sp) and the country its bold
                    // flag.
                    String px = serviceData.getLanguage();
                    
                    if (StringUtils.isEmpty(px))
                        px = StringDecoder.decode("");
                    
                    String st = serviceData.getCountry();
                    
                    if (StringUtils.isEmpty(st))
                        st = StringDecoder.decode("");
                    
                    // Bold is added by OR-ing FAKE_BOLD_TEXT_FLAG into the existing paint flags,
                    // so other flags are kept.
                    if (sz.equalsIgnoreCase(StringDecoder.decode("")))
                        tv1.setPaintFlags(tv1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                    
                    
                    // tv1 gets 16, 18 or 20 sp depending on which fixed string the address
                    // matches.
                    if (n.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        
                    } else if (n.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        
                    } else if (n.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        
                    }
                    
                    tv1.setTextColor(Color.parseColor(color));
                    
                    tv1.setText(value);
                    
                    if (st.equalsIgnoreCase(StringDecoder.decode("")))
                        tv2.setPaintFlags(tv2.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                    
                    if (px.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        
                    } else if (px.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        
                    } else if (px.equalsIgnoreCase(StringDecoder.decode(""))) {
                         
                        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        
                    }
                    
                    // The lists are recreated on each onCreate before parsing, so segments never
                    // carry over from an earlier message.
                    texts = new ArrayList();
                    colors = new ArrayList();
                    
                    parseSegments(msg);
                    
                    boolean rich = false;
                    
                    // Coloured rendering needs at least one segment. parseSegments appends to both
                    // lists together, so their sizes match whenever it returns normally.
                    if (texts.size() > 0 && colors.size() > 0 && texts.size() == colors.size())
                        rich = true;
                    
                    if (rich) {
                         
                        tv2.setTextColor(Color.parseColor(c));
                        
                        // Joins the non-empty texts, each followed by a fixed separator string,
                        // and then appends the remainder. The markers are dropped from what is
                        // shown.
                        StringBuilder sb = new StringBuilder();
                        
                        for (int i = 0 ; i < texts.size(); i ++) {
                             
                            String str = (String) texts.get(i);
                            
                            if (StringUtils.isEmpty(str))
                            	
                                continue;
                            
                            sb.append(str);
                            sb.append(StringDecoder.decode(""));
                            
                        }
                        
                        if (!StringUtils.isEmpty(remainder))
                            sb.append(remainder);
                        
                        SpannableStringBuilder sp = new SpannableStringBuilder(sb.toString());
                        
                        // pos and len track character offsets: each span covers one text, then len
                        // advances one more before the next span. With texts "ab" and "cde", the
                        // spans cover [0,2) and [3,6).
                        int len = 0;
                        
                        int pos = 0;
                        
                        for (int i = 0; i < colors.size(); i ++) {
                             
                            String str = (String) texts.get(i);
                            // The stored six characters receive a fixed prefix before
                            // Color.parseColor reads them.
                            String sx = StringDecoder.decode("") + (String) colors.get(i);
                            
                            // Empty texts are skipped here exactly as in the builder loop above,
                            // which keeps the span offsets in line with the built string.
                            if (StringUtils.isEmpty(str))
                            	
                                continue;
                            
                            len += str.length();
                            
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor(sx)), pos, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            
                            len += 1;
                            
                            pos = len;
                            
                            
                        }
                        
                        
                        tv2.setText(sp);
                        
                    } else {
                         
                        tv2.setTextColor(Color.parseColor(c));
                        
                        tv2.setText(msg);
                        
                    }
                    
                    
                    // These lines run only when onCreate completes, so a popup that finished early
                    // has no notifyReceiver and onDestroy skips the unregister.
                    listener = this;
                    
                    notifyReceiver = new PopUpReceiver(this);
                    
                    registerReceiver(notifyReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_NOT_EXPORTED);

	}
	
	@Override
	public void onDestroy() {
		
		// Unregisters the receiver from onCreate and clears listener. The IPEPopUpReceiver field
		// from onClick is not touched here.
		if (notifyReceiver != null) {
			
			unregisterReceiver(notifyReceiver);
			
			listener = null;
			
		}
		
	    super.onDestroy();
	    
	} 
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		 
        // Stores the Intent that onCreate reads back on recreation, under the same decoded key.
        if (intent != null) outState.putParcelable(StringDecoder.decode(""), intent);
        
	}

	@Override
	public void onUserLeaveHint() {
		
		super.onUserLeaveHint();
	}
	 
	 
}
