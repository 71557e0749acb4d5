package com.weltemex.onecard_backstage.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 名字的拼音（张三 → zhangsan）和首字母（张三 → zs），没有拼音的字符取其小写
 */
public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPinyin(String text) {
		return spell(text, false);
	}

	public static String getFirstLetter(String text) {
		return spell(text, true);
	}

	private static String spell(String text, boolean firstLetterOnly) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			String spelled = pinyins != null && pinyins.length > 0 ? pinyins[0]
					: String.valueOf(Character.toLowerCase(c));
			builder.append(firstLetterOnly ? spelled.substring(0, 1) : spelled);
		}
		return builder.toString();
	}
}
