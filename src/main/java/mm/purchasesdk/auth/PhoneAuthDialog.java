/*
 * Runs a full-screen, untitled dialog that takes a phone number and an SMS authorisation code and
 * exchanges them for a device authorisation through MMClientSDK_ForPad. The constructor wires the
 * listener and handler helpers, each handed this dialog, and registers an SmsObserver on the SMS
 * content URI, which onStop unregisters. show() loads the drawables, reads the device name and
 * builds the view tree, so every widget field stays null until it runs. Asking for a code runs
 * SendRequestTask on a new thread, and handleSignResult reports the outcome. submitAuthCode signs
 * with both inputs and, on success, posts to resultHandler and dismisses. Several paths write the
 * static CountDownTimer.seconds.
 */
package mm.purchasesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.vo.SignView;

import mm.purchasesdk.PurchaseListener;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.sms.SmsObserver;
import mm.purchasesdk.ui.BaseDialog;
import mm.purchasesdk.ui.ImageLoader;

/**
 * Widget fields such as messageView, phoneInput, authCodeInput and getCodeButton are assigned only
 * while show() builds the layout, so showMessage, validatePhoneNumber, getPhoneNumber and the
 * button toggles need show() to have run first.
 */
public class PhoneAuthDialog extends BaseDialog {


    
   	/**
   	 * Public and static, so a change applies to every dialog. It is the confirm and cancel button
   	 * height in pixels when Config.screenScale is at least 1.
   	 */
   	public static int buttonHeight=60;//按钮的高度
   	/**
   	 * Top and bottom padding in pixels for the confirm and cancel buttons on both screen sizes.
   	 */
   	public static int buttonPadding=15;

    /**
     * Given id 3; enableGetCode, disableGetCode and resetGetCodeButton switch its clickability and
     * background between the normal and pressed images.
     */
    private Button getCodeButton;//获取授权码
    private Button confirmButton;
    private Button cancelButton;
    private TextView messageView;//显示信息
    private TextView deviceNameView;
    private ScrollView scrollView;

    private Drawable backgroundDrawable;
    /**
     * Plain colour fills built per instance, so these two buttons need no image file.
     */
    private Drawable confirmBackground = new ColorDrawable(0xff1e88e5);
    private Drawable cancelBackground = new ColorDrawable(0xff757575);
    EditText authCodeInput;
    /**
     * Filled by loadDeviceName and read by createDeviceNameRow, so it must be set before the
     * layout is built.
     */
    String deviceName;
    EditText phoneInput;

    /**
     * Recomputed on every build from ImageLoader.smallScreen, so its start value has no effect.
     */
    private Boolean scrollEnabled = false;
    /**
     * Used as the phone input's background and also loaded from the same image that the auth code
     * field uses.
     */
    private Drawable infoBackground = null;
    private LinearLayout rootLayout;
    private final String defaultDeviceName = "我的设备";
    Handler eventHandler;
    PurchaseListener callback;
    private Handler resultHandler;
    
    /**
     * Every drawable starts null, and loadImages fills a field only while it is still null, so a
     * later show() reuses the images already loaded. A file that fails to load leaves its field
     * null, and the widget then gets no background.
     */
    Drawable getCodeBackground = null;
    Drawable getCodePressBackground=null;
    private Drawable phoneEditBackground = null;
    private Drawable authCodeBackground=null;
    private Drawable editBackground=null;
    private Drawable deviceNameBackground =null;
    /**
     * Paddings and margins in this block are raw pixels passed to setPadding or LayoutParams. The
     * sizes passed to setTextSize(float) are in scaled pixels.
     */
    private int tipPaddingTop=25;
    private int tipPaddingLeft=15;
    private int tipPaddingBottom=20;
    private int tipPaddingRight=15;
    private int layoutPadding=5;
    private int buttonMargin=5;
    private int editPadding=5;
    private int editTextSize=20;
    private int labelPaddingH=10;
    private int labelPaddingV=5;
    private int getCodePadding=10;
    private int getCodeTextSize=15;
    private int labelTextSize=16;
    private int labelMarginRight=3;
    
    private int lineMarginTop=20;
    private int lineMarginBottom=10;
    private int messageTextSize=15;

    /**
     * Built with 60 and this dialog in the constructor; onGetCodeClicked starts it on the get-code
     * button.
     */
    CountDownTimer countDown;
    /**
     * Handed to the SmsObserver, which receives SMS content changes on the main looper's behalf.
     */
    private Handler smsHandler;
    private SmsObserver smsObserver;
    Handler uiHandler;

    //点击，触摸事件监听
    private View.OnTouchListener editTouchListener;
    private View.OnClickListener clickListener;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     * requestFeature has to come before setContentView, which is deferred to show().
     */
    public PhoneAuthDialog(Context context,PurchaseListener callback,
    		Handler resultHandler, Handler eventHandler) {
        super(context,android.R.style.Theme);
        this.setOwnerActivity((Activity)context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Points Config at this dialog's activity when it holds nothing or a different one, since
        // every view builder below creates its widgets from Config.getContext().
        if(Config.getContext()==null||Config.getContext()!= this.getOwnerActivity()){
        	Config.setContext(context);
        }
        this.resultHandler = resultHandler;
        this.eventHandler = eventHandler;
        this.callback = callback;

        editTouchListener = new EditTouchListener(this);

        clickListener = new ClickListener(this);

        countDown = new CountDownTimer(60,this);
        smsHandler = new SmsHandler(this);
        uiHandler = new TimerHandler(this);
        smsObserver = new SmsObserver(smsHandler,(Activity)context);
        // With notifyForDescendants true, changes under any child of the SMS URI also reach the
        // observer. The registration lasts until onStop.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    
    /**
     * Builds the phone input (called with id 0). On screens with Config.screenScale below 1 the
     * field is fixed at 30 px high; otherwise it wraps its content. TYPE_CLASS_NUMBER brings up a
     * numeric keyboard.
     */
    private View createEditText(int id, Drawable background){
    	EditText editText;
    	RelativeLayout.LayoutParams params;
    	editText = new EditText(Config.getContext());
        editText.setId(id);
        if(Config.screenScale<1){
        	params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,30);
        }else{
        	params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        }
        editText.setLayoutParams(params);
        editText.setOnTouchListener(editTouchListener);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setCursorVisible(true);
        editText.setSingleLine();
        editText.setFocusableInTouchMode(true);
        editText.setPadding(editPadding, editPadding, editPadding, editPadding);
        editText.setTextSize(editTextSize);
        editText.setBackgroundDrawable(background);
        return editText;
    }
    
    /**
     * messageView starts hidden (GONE, taking no space). showMessage and validatePhoneNumber make
     * it visible and set its colour.
     */
    private View createMessageLayout(Context context){
    	LinearLayout messageLayout = new LinearLayout(context);
    	messageLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    	messageLayout.setOrientation(LinearLayout.HORIZONTAL);
    	messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	messageLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
        messageView = new TextView(context);
        messageView.setSingleLine();
        messageView.setTextColor(0xff51606c);
        messageView.setTextSize(messageTextSize);
        messageView.setVisibility(View.GONE);
        messageLayout.addView(messageView);
        return messageLayout;
    }
    
    /**
     * Both branches give wrap-content params, so the label size is the same on every screen scale.
     * The right margin keeps a gap before the input beside it.
     */
    private TextView createLabel(String text){
    	TextView label = new TextView(Config.getContext());
    	RelativeLayout.LayoutParams params;
    	if(Config.screenScale<1){
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}else{
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}
		params.rightMargin=labelMarginRight;
		label.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
		label.setLayoutParams(params);
		label.setText(text);
		label.setTextColor(0xff818181);
		label.setTextSize(labelTextSize);
		return label;
    }
    /**
     * btn must be a Button, or the cast throws. The countdown is started on that button before
     * seconds is set to 45. The sign request then runs on a separate thread, so its SDK call does
     * not hold the main thread.
     */
    void onGetCodeClicked(View btn){
    	countDown.start((Button)btn);
    	CountDownTimer.seconds = 45;
    	new Thread(new SendRequestTask(this)).start();
    }
    
    /**
     * Changes views, so it has to be called on the main thread. Result 1 re-enables the request
     * button, shows the SDK's own message, sets seconds to 5 and toggles the soft keyboard.
     * Results 2, 3, 6 and 7 show a fixed red message, reset the button, set seconds to 0 and call
     * DestorySecCert. Result 0 shows a blue notice and leaves the button alone. Any other value
     * changes nothing. For example, result 6 leaves the phone-number hint in red and the button
     * clickable again.
     */
    void handleSignResult(SignView signView) {

        int result = signView.getResult();
		if (result == 1) {
			enableGetCode();
			showMessage(signView.getErrMsg(), 0xffff0000);
			CountDownTimer.seconds=5;
			showKeyboard();
		} else if (result == 2) {
			//SID签名生成失败
			showMessage("生成SID失败,请重新申请手机授权码", 0xffff0000);
			resetGetCodeButton();
			CountDownTimer.seconds = 0;
			// Called with null after each failure here, before the user asks for a new code.
			MMClientSDK_ForPad.DestorySecCert(null);
		} else if (result == 3) {
			//准备PKI密钥对失败
			showMessage("准备PKI密钥对失败,请重新申请手机授权码", 0xffff0000);
			resetGetCodeButton();
			CountDownTimer.seconds = 0;
			MMClientSDK_ForPad.DestorySecCert(null);
    	}else if(result == 6){
    		//参数错误
    		showMessage("申请参数错误，请核对手机号码是否正确", 0xffff0000);
    		resetGetCodeButton();
    		CountDownTimer.seconds = 0;
    		MMClientSDK_ForPad.DestorySecCert(null);
    	}else if(result == 7){
    		//参数错误
    		showMessage("申请参数错误，请核对手机号码是否正确", 0xffff0000);
    		resetGetCodeButton();
    		CountDownTimer.seconds = 0;
    		MMClientSDK_ForPad.DestorySecCert(null);
    	}else if(result == 0){
    		//短信已下发
    		showMessage("短信已经下发，收到短信后后请您输入验证码。", 0xff0000ff);
    	}
	}
    
    /**
     * Build.DEVICE comes from the system build properties. The fallback covers only a null value;
     * an empty string is kept as is.
     */
    private void loadDeviceName() {
        String deviceName = Build.DEVICE;
        if (deviceName == null) {
            this.deviceName = defaultDeviceName;
        } else {
            this.deviceName = deviceName;
        }
    }
    
	/**
	 * Each image is loaded from the asset path through ImageLoader once per dialog instance. Files
	 * named .9.png are wrapped as NinePatchDrawable so they stretch along their marked regions.
	 * new Rect() gives each one zero padding, which leaves the widget's own setPadding values in
	 * force.
	 */
	private void loadImages() {
					//背景
			if (backgroundDrawable == null) {

					// bg.png is stretched as a plain bitmap and becomes the ScrollView background.
					Bitmap bit = ImageLoader.loadBitmap(Config.getContext(), "mmiap/image/vertical/bg.png");
					if (bit != null) {
						backgroundDrawable = new BitmapDrawable(bit);
					}
			}
			if (phoneEditBackground == null) {
				Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
                        "mmiap/image/vertical/editbg.9.png");
				
				if (bit != null) {
	                // getNinePatchChunk returns the stretch data kept with a bitmap decoded from a
	                // nine-patch file, and NinePatchDrawable uses it to decide which areas scale.
	                byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                phoneEditBackground = new NinePatchDrawable(bit, chunk, new Rect(),
	                        null);
				}
			}
			if (editBackground == null) {
				Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
						"mmiap/image/vertical/editbg.9.png");
				
				if (bit != null) {
	                byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                editBackground = new NinePatchDrawable(bit, chunk, new Rect(),
	                        null);
				}
			}
			if (infoBackground == null) {
				Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
                        "mmiap/image/vertical/infobg.9.png");
				if (bit != null) {
	                byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                infoBackground = new NinePatchDrawable(bit, chunk, new Rect(),
	                        null);
				}
			}
			if (authCodeBackground == null) {
				// The auth code field shares infobg.9.png with the phone field, so the two inputs
				// look the same.
				Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),"mmiap/image/vertical/infobg.9.png");
				if (bit != null) {
	                byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                authCodeBackground = new NinePatchDrawable(bit, chunk, new Rect(),null);
				}
			}
			if (deviceNameBackground == null) {
				Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
						"mmiap/image/vertical/editbg.9.png");
				if (bit != null) {
					byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
					deviceNameBackground = new NinePatchDrawable(bit, chunk, new Rect(),
	                        null);
				}
			}
			if(getCodeBackground==null){
	    		Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
	        			"mmiap/image/vertical/get_verificationcode.9.png");
	        	if(bit!=null){
	        		byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                getCodeBackground = new NinePatchDrawable(bit, chunk, new Rect(),null);
	        	}
	    	}
			if(getCodePressBackground==null){
	    		Bitmap bit = ImageLoader.loadBitmap(Config.getContext(),
	        			"mmiap/image/vertical/get_verificationcode_press.9.png");
	        	if(bit!=null){
	        		byte[] chunk = bit.getNinePatchChunk();
	                NinePatch.isNinePatchChunk(chunk);
	                getCodePressBackground = new NinePatchDrawable(bit, chunk, new Rect(),null);
	        	}
	    	}
	}
    
	/**
	 * Chooses a builder by ImageLoader.smallScreen. Both builders add the same children in the
	 * same order and wrap them in a ScrollView, so either path assigns the same widget fields.
	 */
	private View buildContentView() {

		if (ImageLoader.smallScreen)
			scrollEnabled = true;
		else
			scrollEnabled = false;
		if (scrollEnabled)
			return buildScrollContent();
		else
			return buildPlainContent();
	}
    
    /**
     * Builds a new rootLayout on each call, and the row builders reassign messageView, phoneInput,
     * authCodeInput and the buttons, so after a rebuild those fields refer to the new views. The
     * order of addView calls is the on-screen order from top to bottom.
     */
    private View buildScrollContent() {
        rootLayout = new LinearLayout(Config.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParams);
		rootLayout.addView(createHeader(Config.getContext()));
		TextView tipView = createTipView();
		rootLayout.addView(tipView);
        // 手机号码
        rootLayout.addView(createPhoneRow());
      
        // 设备名称
        rootLayout.addView(createDeviceNameRow());

        // 手机授权码
        rootLayout.addView(createAuthCodeSection());

        //分割线
        TextView line = createDivider();
        rootLayout.addView(line);

        //用于显示文字信息的区域
        rootLayout.addView(createMessageLayout(Config.getContext()));

        //确认，取消按钮
        rootLayout.addView(createButtonRow());
      	rootLayout.addView(createFooter(Config.getContext()));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        scrollView = new ScrollView(Config.getContext());
		scrollView.setLayoutParams(scrollParams);
        // setFillViewport(true) stretches rootLayout to the viewport height when the content is
        // shorter, so the background fills the screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundDrawable(backgroundDrawable);
        scrollView.addView(rootLayout);

        return scrollView;
    }
    
    /**
     * Builds the same tree as buildScrollContent, also inside a ScrollView, so content taller than
     * the window can still be scrolled.
     */
    private View buildPlainContent() {
        rootLayout = new LinearLayout(Config.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParams);
  		rootLayout.addView(createHeader(Config.getContext()));
  		TextView tipView = createTipView();
  		rootLayout.addView(tipView);
        // 手机号码
        rootLayout.addView(createPhoneRow());
      
        // 设备名称
        rootLayout.addView(createDeviceNameRow());
        // 手机授权码
        rootLayout.addView(createAuthCodeSection());
        //分割线
        TextView line = createDivider();
        rootLayout.addView(line);
        rootLayout.addView(createMessageLayout(Config.getContext()));
        //确认，取消按钮
        rootLayout.addView(createButtonRow());
      	rootLayout.addView(createFooter(Config.getContext()));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        scrollView = new ScrollView(Config.getContext());
		scrollView.setLayoutParams(scrollParams);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundDrawable(backgroundDrawable);
        scrollView.addView(rootLayout);

        return scrollView;
    }
    
    /**
     * 分割线
     */
    private TextView createDivider() {
    	// A 2 px high strip whose background is line.png, with lineMarginTop above and
    	// lineMarginBottom below, separating the inputs from the message and buttons.
    	TextView line =new TextView(Config.getContext());
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
		params.setMargins(0, lineMarginTop,0,lineMarginBottom);
		line.setLayoutParams(params);
    	line.setBackgroundDrawable(new BitmapDrawable(
				ImageLoader.loadBitmap(Config.getContext(), "mmiap/image/vertical/line.png")));
		return line;
	}



    
	/**
     * tips提示
     */
    private TextView createTipView() {
        // Its text size comes from ImageLoader.tipTextSize, so it follows the same screen scaling
        // as the other ImageLoader sizes.
        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        TextView textView = new TextView(Config.getContext());
        textView.setLayoutParams(relayoutParams);
		textView.setText("请输入您的手机号,短信验证码,用以取得设备授权");
        textView.setTextSize(ImageLoader.tipTextSize);
        textView.setTextColor(0xff818181);
		textView.setPadding(tipPaddingLeft, tipPaddingTop, tipPaddingRight, tipPaddingBottom);
        return textView;
    }
    
    /**
     * 生成获取授权码行
     */
	private View createAuthCodeRow() {
        // Splits the row between the input and the button by layout weight with zero base widths.
        // On a large screen it is 2.5 to 1.5: with 400 px of row and the 5 px button margin, the
        // input gets 395 × 2.5 / 4 ≈ 247 px and the button about 148 px. On small screens it is 2
        // to 1.5, with a fixed 30 px input height.
        LinearLayout row = new LinearLayout(Config.getContext());
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT );
        row.setLayoutParams(params);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        authCodeInput = new EditText(Config.getContext());
        // Ids set in this dialog are 0 phone input, 1 auth input, 2 device name, 3 get-code, 4
        // confirm and 5 cancel; the shared clickListener receives these views.
        authCodeInput.setId(1);
        LinearLayout.LayoutParams linearParams;
        if(Config.screenScale<1){
        	linearParams = new LinearLayout.LayoutParams(0,30,2f);
        }else{
        	linearParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,2.5f);
        }
        authCodeInput.setLayoutParams(linearParams);
        authCodeInput.setOnTouchListener(editTouchListener);
        authCodeInput.setCursorVisible(true);
        authCodeInput.setSingleLine();
        authCodeInput.setFocusableInTouchMode(true);
        authCodeInput.setPadding(editPadding, editPadding, editPadding, editPadding);
        authCodeInput.setTextSize(editTextSize);
        authCodeInput.setBackgroundDrawable(authCodeBackground);
        authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        row.addView(authCodeInput);

        getCodeButton = new Button(Config.getContext());
        getCodeButton.setId(3);
        // A separate touch listener per button; the click itself still goes through the shared
        // clickListener set below.
        getCodeButton.setOnTouchListener(new GetCodeTouchListener(this));
        linearParams = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT,1.5f);
        linearParams.setMargins(buttonMargin, 0,0,0);
        getCodeButton.setPadding(0,getCodePadding,0, getCodePadding);
        getCodeButton.setText("获取授权码");
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getCodeTextSize);
        getCodeButton.setTextColor(0xffffffff);
        getCodeButton.setLayoutParams(linearParams);
        getCodeButton.setBackgroundDrawable(getCodeBackground);
        getCodeButton.setOnClickListener(clickListener);
        // This later call replaces the getCodePadding values, so the button ends with 5 px top and
        // bottom padding.
        getCodeButton.setPadding(0, 5, 0, 5);
        row.addView(getCodeButton);
        return row;
    }
    
    
    
    /**
     * Confirm and cancel share one LinearLayout.LayoutParams instance with weight 1 and zero
     * width, so they split the row equally. The height is 50 px when Config.screenScale is below 1
     * and buttonHeight otherwise.
     */
    private View createButtonRow() {
        LinearLayout buttonBarLayout = new LinearLayout(Config.getContext());
        RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin =ImageLoader.rowTopMargin;
        params.leftMargin=5;
        params.rightMargin=5;
        buttonBarLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
        buttonBarLayout.setLayoutParams(params);
        buttonBarLayout.setOrientation(LinearLayout.HORIZONTAL);

        confirmButton = new Button(Config.getContext());
        confirmButton.setOnTouchListener(new ConfirmTouchListener(this));
        
        LinearLayout.LayoutParams linearParams;
        if(Config.screenScale<1){
        	linearParams = new  LinearLayout.LayoutParams(0,50,1f);
        	linearParams.setMargins(buttonMargin, 0, buttonMargin, 0);
        	confirmButton.setPadding(0,buttonPadding,0, buttonPadding);
        	confirmButton.setText("确 认");
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ImageLoader.buttonTextSize); 
            confirmButton.setTextColor(0xffffffff);
            confirmButton.setLayoutParams(linearParams);
        }else{
        	linearParams = new  LinearLayout.LayoutParams(0,buttonHeight,1f);
        	linearParams.setMargins(buttonMargin, 0,buttonMargin,0);
        	confirmButton.setPadding(0,buttonPadding,0, buttonPadding);
        	confirmButton.setText("确 认");
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ImageLoader.buttonTextSize); 
            confirmButton.setTextColor(0xffffffff);
            confirmButton.setLayoutParams(linearParams);
        }
        confirmButton.setBackgroundDrawable(confirmBackground);
        
        confirmButton.setId(4);
        confirmButton.setOnClickListener(clickListener);

        buttonBarLayout.addView(confirmButton);

        cancelButton = new Button(Config.getContext());
        cancelButton.setId(5);
        cancelButton.setOnTouchListener(new CancelTouchListener(this));
        
        if(Config.screenScale<1){
           
        	cancelButton.setPadding(0,buttonPadding,0, buttonPadding);
        	cancelButton.setText("取 消");
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ImageLoader.buttonTextSize); 
            cancelButton.setTextColor(0xffffffff);
            cancelButton.setLayoutParams(linearParams);
        }else{
        	cancelButton.setPadding(0,buttonPadding,0, buttonPadding);
        	cancelButton.setText("取 消");
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ImageLoader.buttonTextSize); 
            cancelButton.setTextColor(0xffffffff);
            cancelButton.setLayoutParams(linearParams);
        }
        cancelButton.setBackgroundDrawable(cancelBackground);
        cancelButton.setOnClickListener(clickListener);
        buttonBarLayout.addView(cancelButton);

        return buttonBarLayout;
    }

    /**
     * Moves the view along x between −10 and +10 px. CycleInterpolator(5) turns the 500 ms run
     * into five sine cycles, one every 100 ms. Each call returns a new animation, so several
     * fields can shake at once.
     */
    private Animation createShakeAnimation() {
        TranslateAnimation shakeAnimation = new TranslateAnimation(0f, 10f, 0f,
                0f);
        shakeAnimation.setDuration(500);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(5);
        shakeAnimation.setInterpolator(cycleInterpolator);
        return shakeAnimation;
    }

    private void clearState() {
    }


    /**
     * 显示软键盘
     */
    private void showKeyboard() {
        ((InputMethodManager)Config.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Trimmed, so a code typed with surrounding spaces is sent without them.
     */
    private String getAuthCode() {
        return authCodeInput.getText().toString().trim();
    }

    /**
     * 用手机号码和授权码申请签名，成功后通知结果并关闭对话框
     */
    final void submitAuthCode() {
        // Runs the SDK call on the calling thread and then updates views, so it must be called on
        // the main thread. Result 0 posts Config.authResultWhat with arg1 0 and the callback as
        // obj, sets seconds to 0 and dismisses. onStop then removes the SMS observer.
        SignView signView = MMClientSDK_ForPad.sidSign_PAD(Config.getAppContext(), null, getPhoneNumber(), getAuthCode());
        int result = signView.getResult();
        if (result == 0) {
            // obtainMessage sets resultHandler as the target, so sendToTarget delivers the message
            // there.
            Message message = resultHandler.obtainMessage();
            message.what = Config.authResultWhat;
            message.arg1 = 0;
            message.obj = callback;
            message.sendToTarget();
            CountDownTimer.seconds = 0;
            dismiss();
        } else if (result == 4) {
            showMessage("申请失败，请重新申请", 0xffff0000);
            resetGetCodeButton();
            CountDownTimer.seconds = 0;
        } else if (result == 5) {
            showMessage("安全凭证保存失败，请重申安全凭证", 0xffff0000);
            resetGetCodeButton();
            CountDownTimer.seconds = 0;
        } else if (result == 6) {
            showMessage("申请参数错误，请核对手机号码是否正确", 0xffff0000);
            resetGetCodeButton();
            CountDownTimer.seconds = 0;
        } else if (result == 7) {
            showMessage("申请参数错误，请核对手机号码是否正确", 0xffff0000);
            resetGetCodeButton();
            CountDownTimer.seconds = 0;
        } else {
            showMessage(signView.getErrMsg(), 0xffff0000);
            resetGetCodeButton();
            CountDownTimer.seconds = 0;
        }
    }

    /**
     * Short-circuits: the auth code is checked first, and the phone number is validated only when
     * the code is not blank. For example, an empty code returns false after the shake without
     * touching the phone field.
     */
    final Boolean validateInputs() {
        return checkAuthCodeNotEmpty() && checkPhoneAndFocus();
    }


	/**
	 * The phone input gets id 0 and infoBackground. It is stored in phoneInput for
	 * validatePhoneNumber and getPhoneNumber.
	 */
	public View createPhoneRow() {
		LinearLayout row = new LinearLayout(Config.getContext());
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT );
		params.topMargin =ImageLoader.rowTopMargin;
		params.leftMargin=5;
		params.rightMargin=5;
		row.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(createLabel("手 机 号 码 :"));
		phoneInput = (EditText) createEditText(0,infoBackground);
		row.addView(phoneInput);
		return row;
	}
	
	/**
	 * Throws if called before show() has built messageView. The colour is an ARGB int such as
	 * 0xffff0000 for opaque red.
	 */
	public void showMessage(String msg, int color) {
		messageView.setTextColor(color);
		messageView.setText(msg);
		messageView.setVisibility(View.VISIBLE);
    }

	
	/**
	 * The device name is shown in a read-only TextView rather than an EditText. At a screen scale
	 * below 1 it is fixed at 30 px high to match the other inputs.
	 */
	public View createDeviceNameRow() {

		LinearLayout row = new LinearLayout(Config.getContext());
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT );
		params.topMargin =ImageLoader.rowTopMargin;
		params.leftMargin=5;
		params.rightMargin=5;
		row.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(createLabel("设 备 名 称 :"));
		deviceNameView = new TextView(Config.getContext());
		deviceNameView.setId(2);
		if(Config.screenScale<1){
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,30);
		}else{
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		}
		deviceNameView.setLayoutParams(params);
		deviceNameView.setText(deviceName);
		deviceNameView.setCursorVisible(true);
		deviceNameView.setSingleLine();
		deviceNameView.setFocusableInTouchMode(true);
		deviceNameView.setTextSize(editTextSize);
        deviceNameView.setGravity(Gravity.CENTER_VERTICAL);
		deviceNameView.setBackgroundDrawable(deviceNameBackground);
		row.addView(deviceNameView);
		return row;

	}
	
	/**
	 * The nested row from createAuthCodeRow also assigns authCodeInput and getCodeButton, so those
	 * fields exist only after this has run.
	 */
	public View createAuthCodeSection() {
		LinearLayout row = new LinearLayout(Config.getContext());
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT );
		params.topMargin =ImageLoader.rowTopMargin;
		params.leftMargin=5;
		params.rightMargin=5;
		row.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		row.setLayoutParams(params);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView tip = createLabel("手机授权码:");
		row.addView(tip);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(createAuthCodeRow());
		return row;
	}
	
	/**
	 * Only a return value of 504 from validatePhoneNumber counts as success. On success, focus
	 * moves from the phone field to the auth code field so the next input goes there.
	 */
	protected Boolean checkPhoneAndFocus() {
		if (504 == validatePhoneNumber()) {
			authCodeInput.requestFocus();
			phoneInput.clearFocus();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 检查电话号码
	 */
	public int validatePhoneNumber() {

		// Returns 504 when PhoneValidator accepts the text, 502 when it rejects it and 503 when
		// the field is blank. The validator receives the untrimmed text. For example, "   " trims
		// to length 0, so the field shakes, the empty-field message shows and the request button
		// is re-enabled.
		String phone = phoneInput.getText().toString();
		if (phone != null && phone.trim().length() > 0) {
			if (PhoneValidator.isValid(phone)) {// 手机号码验证通过
				messageView.setVisibility(View.GONE);
				phoneInput.setTextColor(0xff51606c);
				// Hides the message line and restores the normal text colour that a previous
				// failure turned red.
				return 504;
			} else {// 验证失败
				messageView.setVisibility(View.VISIBLE);
				messageView.setTextColor(Color.RED);
				messageView.setText("您输入的手机号码错误，请核对后再次输入!");
				messageView.append("\n");
				phoneInput.setTextColor(Color.RED);
				phoneInput.startAnimation(createShakeAnimation());
				return 502;
			}
		} else {
			phoneInput.startAnimation(createShakeAnimation());
			messageView.setVisibility(View.VISIBLE);
			messageView.setTextColor(Color.RED);
			messageView.setText("手机号码不能为空，请输入手机号码！");
			messageView.append("\n");
			enableGetCode();
			return 503;
		}

	}
	
	/**
	 * Makes the request button clickable again with its normal image; resetGetCodeButton has the
	 * same effect.
	 */
	public void enableGetCode(){
		getCodeButton.setClickable(true);
		getCodeButton.setBackgroundDrawable(getCodeBackground);
	}

	/**
	 * Shows the pressed image while blocking further clicks.
	 */
	public void disableGetCode(){
		getCodeButton.setClickable(false);
		getCodeButton.setBackgroundDrawable(getCodePressBackground);
	}
	
	/**
	 * Trimmed, and passed to the SDK as the phone argument in submitAuthCode.
	 */
	public String getPhoneNumber() {
		return phoneInput.getText().toString().trim();
	}
	
	/**
	 * 恢复获取手机授权码按钮初始状态
	 */
	public void resetGetCodeButton(){
		getCodeButton.setClickable(true);
		getCodeButton.setBackgroundDrawable(getCodeBackground);
	}
	
	/**
	 * A code made only of spaces counts as empty. The green "sending" notice is shown as soon as
	 * the code is non-blank, before the phone number is checked.
	 */
	protected Boolean checkAuthCodeNotEmpty() {
		String authCode = authCodeInput.getText().toString();
		authCode = authCode.trim();
		if (authCode.equals("")) {
			showMessage("授权码不能为空，请输入短信授权码，或者重新申请短信授权码", 0xffff0000);
			authCodeInput.startAnimation(createShakeAnimation());
			return false;
		} else {
			showMessage("正在发送授权请求，请稍后.....", 0xff00ff00);
			return true;
		}
	}
	
	/**
	 * The order matters: loadImages fills the drawables that the builders read, and loadDeviceName
	 * sets the text for the device row before setContentView. setCancelable(false) stops the back
	 * key and outside touches from closing the dialog, so it closes only through dismiss().
	 */
	@Override
	public void show() {
		clearState();
		loadImages();
		loadDeviceName();
		setContentView(buildContentView());
		setCancelable(false);
		super.show();
	}

	/**
	 * The observer is unregistered through the owner activity, which the constructor set to the
	 * same context that registered it.
	 */
	@Override
	protected void onStop() {
		// A dismissed dialog is not shown again (a new one is made for each order), so its SMS
		// observer goes with it.
		getOwnerActivity().getContentResolver().unregisterContentObserver(smsObserver);
		super.onStop();
	}


	/**
	 * A 20 sp white title centred on a blue band whose colour matches the confirm button fill.
	 */
	private View createHeader(Context context) {
		TextView header = new TextView(context);
		header.setText("手机号码授权");
		header.setTextSize(20);
		header.setTextColor(0xffffffff);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 15, 0, 15);
		header.setBackgroundColor(0xff1e88e5);
		return header;
	}

	/**
	 * A grey centred caption with 10 px vertical padding; it is the last child of rootLayout.
	 */
	private View createFooter(Context context) {
		TextView footer = new TextView(context);
		footer.setText("中国移动 MM 安全支付");
		footer.setTextColor(0xff818181);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 10, 0, 10);
		return footer;
	}
}
