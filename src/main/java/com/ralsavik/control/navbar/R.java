package com.ralsavik.control.navbar;

public final class R {
    private R() {}
    
    public static final class attr {
    	private attr() {}
    	
    	public static final int backgroundDrawable = 2130968631;
    	public static final int buttonsPosition = 2130968672;
    	public static final int headerText = 2130968828;
    	public static final int headerTextSize = 2130968829;
    	public static final int headerTextStyle = 2130968830;
    	public static final int shouldHaveShadow = 2130968986;
    	public static final int leftButtonCallBackMethodName = 2130968888;
    	public static final int leftButtonDrawable = 2130968889;
    	public static final int fontFamily = 2130968810;
    	public static final int headerFontFamily = 2130968826;
    	public static final int leftButtonMargin = 2130968890;
    	public static final int rightButtonCallBackMethodName = 2130968972;
    	public static final int rightButtonDrawable = 2130968973;
    	public static final int isMargin = 2130968860;
    	
    }
    
    public static final class dimen {
    	private dimen() {}
    	
    	public static final int text_extra_extra_large = 2131165444;
    	public static final int padding_large = 2131165431;
    	public static final int padding_medium = 2131165432;
        public static final int padding_small = 2131165434;
        public static final int padding_medium_large = 2131165433;	
    }
    
    public static final class drawable {
    	private drawable() {}
    	
    	public static final int ic_launcher = 2131231085;
        public static final int back_button = 2131230830;
        public static final int back_button_transparent = 2131230831;
        public static final int arrow = 2131230826;
        public static final int navbar = 2131231304;
        public static final int ic_action_search = 2131231047;
        public static final int icon = 2131231234;
    }
    
    public static final class layout {
    	private layout() {}
    	
        public static final int main = 2131492960;
        public static final int activity_test = 2131492903;
        
        public static final int xml_control = 2131493070;
        public static final int header_without_button = 2131492952;
        public static final int header_with_one_button_left_side = 2131492949;
        public static final int header_with_one_button_right_side = 2131492950;
        public static final int header_with_two_buttons = 2131492951;
        
    }
    
    public static final class string {
    	private string() {}

        public static final int app_name = 2131689534;
        public static final int menu_settings = 2131689763;
        public static final int title_activity_test = 2131690031;
        public static final int hello_world = 2131689736;
        public static final int hello = 2131689735;
    }
    
    public static final class id {
    	
    	private id() {}

        public static final int navbar_with_left_button_base_layout = 2131296673;
        public static final int navbar_with_right_button_base_layout = 2131296674;
        public static final int navbar_with_two_buttons_base_layout = 2131296675;
        public static final int leftButton = 2131296540;
        public static final int rightButton = 2131296758;
        public static final int nav_bar = 2131296672;
        public static final int headerText = 2131296511;
        
        
        public static final int left = 2131296539;
        public static final int right = 2131296757;

        public static final int both = 2131296350;
        
        public static final int none = 2131296691;
        public static final int normal = 2131296692;


        public static final int italic = 2131296533;
        public static final int bold = 2131296348;
        public static final int yes = 2131297045;
        public static final int no = 2131296685;

        public static final int linearLayout = 2131296545;
        
    }
    
    public static final class style {
    	private style() {}
    	
    	public static final int boldText = 2131755537;
    	public static final int italicText = 2131755538;
    	public static final int normalText = 2131755539;
    }
    
    public static final class styleable {
    	
    	private styleable() {}
    	
    	public static final int[] NavigationBar = {2130968631, 2130968672, 2130968826, 2130968828, 2130968829, 2130968830, 2130968860, 2130968888, 2130968889, 2130968890, 2130968972, 2130968973, 2130968986};

		public static final int NavigationBar_backgroundDrawable = 0;
		public static final int NavigationBar_buttonsPosition = 1;
		public static final int NavigationBar_headerFontFamily = 2;
		public static final int NavigationBar_headerText = 3;
		public static final int NavigationBar_headerTextSize = 4;
		public static final int NavigationBar_headerTextStyle = 5;
        public static final int NavigationBar_isMargin = 6;
		public static final int NavigationBar_leftButtonCallBackMethodName = 7;
		public static final int NavigationBar_leftButtonDrawable = 8;
		public static final int NavigationBar_leftButtonMargin = 9;
		public static final int NavigationBar_rightButtonCallBackMethodName = 10;
		public static final int NavigationBar_rightButtonDrawable = 11;
		
		public static final int NavigationBar_shouldHaveShadow = 12;
    	
    	public static final int[] LHTTextView = {2130968810};

		public static final int LHTTextView_fontFamily = 0;
    }
    
}
