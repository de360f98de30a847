/*
 * Converts a string to toneless lowercase pinyin: converterToPinYin appends what HantoPinYin
 * returns for each char, and HantoPinYin asks pinyin4j only about chars in the Han range, copying
 * every other char unchanged.
 */
package com.ixberia.core.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.think.common.TAStringUtils;

public class StringHelp extends TAStringUtils {
  public static String converterToPinYin(String chinese) {
    String pinyinString = "";
    // chinese must be non-null, because this runs before the try; if converting any char throws,
    // the catch drops the whole result and returns "".
    char[] chinese_chars = chinese.toCharArray();

    try {
      for (int i = 0; i < chinese_chars.length; i++)
        pinyinString = pinyinString
            + (HantoPinYin(chinese_chars[i]));
    } catch (Exception e) {
      e.printStackTrace();
      pinyinString = "";
    }
    return pinyinString;
  }

  public static String HantoPinYin(char hanzi) {
    String pingyin = "";
    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    // 拼音格式
    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

    try {
      // 如果为汉字则转换拼音
      if (hanzi >= 19968 && hanzi <= 40869) {
        String[] pingyinFirst = PinyinHelper.toHanyuPinyinStringArray(hanzi, format);
        // When a char has several readings, only the first is kept; with WITH_U_UNICODE a ü stays
        // ü instead of becoming v.
        pingyin = pingyinFirst[0];
      } else {
        pingyin = hanzi + "";
      }
      return pingyin;
    } catch (BadHanyuPinyinOutputFormatCombination e) {
      e.printStackTrace();
    }
    // 格式组合无效时返回空串
    return "";
  }
}
