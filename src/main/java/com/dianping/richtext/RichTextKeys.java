/*
 * Defines short keys for rich-text attributes and a map from most of them to full attribute names.
 * It also holds two maps from digits and the dot, and from uppercase letters, to single-character
 * strings. The fields are public, static and not final, and all three maps are filled in static
 * initializers when the class loads.
 */
package com.dianping.richtext;

import java.util.HashMap;

public class RichTextKeys {
	/**
	 * The keys can be reassigned, but the maps below copied their values at class load, so
	 * changing a key later does not change the map keys.
	 */
	public static String KEY_ALIGNMENT = "al";
	public static String KEY_VERTICAL_ALIGNMENT = "va";
	public static String KEY_LINE_SPACING = "ls";
	public static String KEY_RICH_TEXT_LIST = "rl";
	public static String KEY_LABEL_COLOR = "lc";
	public static String KEY_CORNER_RADIUS = "cr";
	public static String KEY_BORDER_COLOR = "bc";
	public static String KEY_BORDER_WIDTH = "bw";
	public static String KEY_TYPE_PROP = "tp";
	public static String KEY_TEXT = "te";
	public static String KEY_TEXT_STYLE = "tst";
	public static String KEY_KERNING = "ke";
	public static String KEY_BACKGROUND_COLOR = "bgc";
	public static String KEY_TEXT_COLOR = "tc";
	public static String KEY_STRIKETHROUGH = "st"; 
	public static String KEY_UNDERLINE = "ul";
	public static String KEY_TEXT_SIZE = "ts";
	public static String KEY_FONT_NAME = "fn";
	public static String KEY_HEIGHT = "h";
	public static String KEY_WIDTH = "w";
	public static String KEY_UNIT = "u";
	public static String KEY_INDENT = "in";
	public static String KEY_LINK = "lk";
	public static String KEY_LAYOUT_ALIGN = "la";
	
	/**
	 * Only 17 of the 24 keys have an entry: tp, h, w, u, in, lk and la are absent, so get returns
	 * null for them.
	 */
	public static HashMap<String, String> ATTRIBUTE_NAMES = new HashMap<String, String>();
	static{
		ATTRIBUTE_NAMES.put(KEY_ALIGNMENT, "alignment");
		ATTRIBUTE_NAMES.put(KEY_VERTICAL_ALIGNMENT, "verticalalignment");
		ATTRIBUTE_NAMES.put(KEY_LINE_SPACING, "linespacing");
		ATTRIBUTE_NAMES.put(KEY_RICH_TEXT_LIST, "richtextlist");
		ATTRIBUTE_NAMES.put(KEY_LABEL_COLOR, "labelcolor");
		ATTRIBUTE_NAMES.put(KEY_CORNER_RADIUS, "cornerradius");
		ATTRIBUTE_NAMES.put(KEY_BORDER_COLOR, "bordercolor");
		ATTRIBUTE_NAMES.put(KEY_BORDER_WIDTH, "borderwidth");
		ATTRIBUTE_NAMES.put(KEY_TEXT, "text");
		ATTRIBUTE_NAMES.put(KEY_TEXT_STYLE, "textstyle");
		ATTRIBUTE_NAMES.put(KEY_KERNING, "kerning");
		ATTRIBUTE_NAMES.put(KEY_BACKGROUND_COLOR, "backgroundcolor");
		ATTRIBUTE_NAMES.put(KEY_TEXT_COLOR, "textcolor");
		ATTRIBUTE_NAMES.put(KEY_STRIKETHROUGH, "strikethrough");
		ATTRIBUTE_NAMES.put(KEY_UNDERLINE, "underline");
		ATTRIBUTE_NAMES.put(KEY_TEXT_SIZE, "textsize");
		ATTRIBUTE_NAMES.put(KEY_FONT_NAME, "fontname");
	}
	
	/**
	 * Holds 11 entries, '0' to '9' and '.', keyed by one-character Strings; a char must be turned
	 * into a String to look it up, and any other character returns null.
	 */
	public static HashMap<String, String> DIGIT_ICON_CODES = new HashMap<String, String>();
	static {
		DIGIT_ICON_CODES.put("0", "\ue90e");
		DIGIT_ICON_CODES.put("1", "\ue90f");
		DIGIT_ICON_CODES.put("2", "\ue910");
		DIGIT_ICON_CODES.put("3", "\ue911");
		DIGIT_ICON_CODES.put("4", "\ue912");
		DIGIT_ICON_CODES.put("5", "\ue913");
		DIGIT_ICON_CODES.put("6", "\ue914");
		DIGIT_ICON_CODES.put("7", "\ue915");
		DIGIT_ICON_CODES.put("8", "\ue916");
		DIGIT_ICON_CODES.put("9", "\ue917");
		DIGIT_ICON_CODES.put(".", "\ue918");
	}
	
	/**
	 * Only uppercase A to Z are keys, so lowercase letters return null. The values for O, P and T
	 * fall outside the sequence the other letters follow, so a code cannot be computed from a
	 * letter's offset and must be read from this map.
	 */
	public static HashMap<String, String> LETTER_ICON_CODES = new HashMap<String, String>();
	static {
		LETTER_ICON_CODES.put("A", "\ue938");
		LETTER_ICON_CODES.put("B", "\ue939");
		LETTER_ICON_CODES.put("C", "\ue93a");
		LETTER_ICON_CODES.put("D", "\ue93b");
		LETTER_ICON_CODES.put("E", "\ue93c");
		LETTER_ICON_CODES.put("F", "\ue93d");
		LETTER_ICON_CODES.put("G", "\ue93e");
		LETTER_ICON_CODES.put("H", "\ue93f");
		LETTER_ICON_CODES.put("I", "\ue940");
		LETTER_ICON_CODES.put("J", "\ue941");
		LETTER_ICON_CODES.put("K", "\ue942");
		LETTER_ICON_CODES.put("L", "\ue943");
		LETTER_ICON_CODES.put("M", "\ue944");
		LETTER_ICON_CODES.put("N", "\ue945");
		LETTER_ICON_CODES.put("O", "\ue92e");
		LETTER_ICON_CODES.put("P", "\ue92f");
		LETTER_ICON_CODES.put("Q", "\ue946");
		LETTER_ICON_CODES.put("R", "\ue947");
		LETTER_ICON_CODES.put("S", "\ue948");
		LETTER_ICON_CODES.put("T", "\ue932");
		LETTER_ICON_CODES.put("U", "\ue949");
		LETTER_ICON_CODES.put("V", "\ue94a");
		LETTER_ICON_CODES.put("W", "\ue94b");
		LETTER_ICON_CODES.put("X", "\ue94c");
		LETTER_ICON_CODES.put("Y", "\ue94d");
		LETTER_ICON_CODES.put("Z", "\ue94e");
	}
}
