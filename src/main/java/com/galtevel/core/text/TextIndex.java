/*
 * Names the slot positions of Text.values, each equal to the zero-based line number of that string
 * in the language asset read by Text.readFileFromAssets. Values are not in declaration order:
 * CERT_1 to CERT_53 fill 1 to 53, the ERROR_PAGE, EXIT, PUSH and TOS groups fill 54 to 72, and the
 * CERT series resumes at 73. Changing any value means reordering every language asset the same
 * way.
 */
package com.galtevel.core.text;

public interface TextIndex {
	

	
	/**
	 * Slot 0, the first line of each asset.
	 */
	public static final int BANNER_1 = 0;
	
	public static final int CERT_1 = 1;
	public static final int CERT_2 = 2;
	public static final int CERT_3 = 3;
	public static final int CERT_4 = 4;
	public static final int CERT_5 = 5;
	public static final int CERT_6 = 6;
	public static final int CERT_7 = 7;
	public static final int CERT_8 = 8;
	public static final int CERT_9 = 9;
	public static final int CERT_10= 10;
	public static final int CERT_11= 11;
	public static final int CERT_12= 12;
	public static final int CERT_13= 13;
	public static final int CERT_14= 14;
	public static final int CERT_15= 15;
	public static final int CERT_16= 16;
	public static final int CERT_17= 17;
	public static final int CERT_18= 18;
	public static final int CERT_19= 19;
	public static final int CERT_20= 20;
	public static final int CERT_21= 21;
	public static final int CERT_22= 22;
	public static final int CERT_23= 23;
	public static final int CERT_24= 24;
	public static final int CERT_25= 25;
	public static final int CERT_26= 26;
	public static final int CERT_27= 27;
	public static final int CERT_28= 28;
	public static final int CERT_29= 29;
	public static final int CERT_30= 30;
	public static final int CERT_31= 31;
	public static final int CERT_32= 32;
	public static final int CERT_33= 33;
	public static final int CERT_34= 34;
	public static final int CERT_35= 35;
	public static final int CERT_36= 36;
	public static final int CERT_37= 37;
	public static final int CERT_38= 38;
	public static final int CERT_39= 39;
	public static final int CERT_40= 40;
	public static final int CERT_41= 41;
	public static final int CERT_42= 42;
	public static final int CERT_43= 43;
	public static final int CERT_44= 44;
	public static final int CERT_45= 45;
	public static final int CERT_46= 46;
	public static final int CERT_47= 47;
	public static final int CERT_48= 48;
	public static final int CERT_49= 49;
	public static final int CERT_50= 50;
	public static final int CERT_51= 51;
	public static final int CERT_52= 52;
	public static final int CERT_53= 53;
	/**
	 * From here CERT numbers no longer equal their slot: CERT_54 sits at 73 because 54 to 72
	 * belong to the groups declared after MAX_TEXT.
	 */
	public static final int CERT_54= 73;
	public static final int CERT_55= 74;
	public static final int CERT_56= 75;
	public static final int CERT_57= 76;
	public static final int CERT_58= 77;
	public static final int CERT_59= 78;
	public static final int CERT_60= 79;
	public static final int CERT_61= 80;
	public static final int CERT_62= 81;
	public static final int CERT_63= 82;
	public static final int CERT_64= 83;
	public static final int CERT_65= 84;
	public static final int CERT_66= 85;
	public static final int CERT_67= 86;
	public static final int CERT_68= 87;
	public static final int CERT_69= 88;
	public static final int CERT_70= 89;
	public static final int CERT_71= 90;
	public static final int CERT_72= 91;
	public static final int CERT_73= 92;
	public static final int CERT_74= 93;
	public static final int CERT_75= 94;
	public static final int CERT_76= 95;
	/**
	 * The name suffix jumps from 76 to 79, but the slot runs straight on from 95 to 96, so the
	 * slot sequence has no gap.
	 */
	public static final int CERT_79= 96;
	public static final int CERT_80= 97;
	public static final int CERT_81= 98;
	public static final int CERT_82= 99;
	public static final int CERT_83= 100;
	public static final int CERT_84= 101;
	public static final int CERT_85= 102;
	
	/**
	 * Slots 103 to 109 follow the last CERT slot, 102, and hold single texts rather than numbered
	 * series.
	 */
	public static final int TEXT_KOR_RECEIVE_GAME_NEWS = 103;
	public static final int TEXT_SMS_PERMISSION_AGREEMENT = 104;

	public static final int TEXT_INSTALL_LATEST_GOOGLE_PLAY_GAMES = 105;
	public static final int TEXT_INSTALL = 106;
	
	public static final int TEXT_AD_AGREE_TITLE = 107;
	public static final int TEXT_AD_AGREE_MESSAGE = 108;
	/**
	 * Highest slot, 109; readFileFromAssets converts escaped newlines in this entry and in
	 * CERT_46.
	 */
	public static final int TEXT_AD_AGREE_NOTICE = 109;
	
	/**
	 * Size of Text.values, one past the highest slot 109, so an asset longer than 110 lines cannot
	 * fit and a new slot needs this raised.
	 */
	public static final int MAX_TEXT = 110;
	
	/**
	 * Declared after MAX_TEXT yet numbered 54 and 55, inside the range MAX_TEXT already covers.
	 */
	public static final int ERROR_PAGE_1 = 54;
	public static final int ERROR_PAGE_2 = 55;
	
	public static final int EXIT_1 = 56;
	public static final int EXIT_2 = 57;
	public static final int EXIT_3 = 58;
	
	public static final int PUSH_1 = 59;
	public static final int PUSH_2 = 60;
	
	/**
	 * TOS_1 to TOS_12 take 61 to 72, ending just before CERT_54 at 73.
	 */
	public static final int TOS_1 = 61;
	public static final int TOS_2 = 62;
	public static final int TOS_3 = 63;
	public static final int TOS_4 = 64;
	public static final int TOS_5 = 65;
	public static final int TOS_6 = 66;
	public static final int TOS_7 = 67;
	public static final int TOS_8 = 68;
	public static final int TOS_9 = 69;
	public static final int TOS_10 = 70;
	public static final int TOS_11 = 71;
	public static final int TOS_12 = 72;
	
	
}
