/*
 * Holds selection settings as shared static fields that any code in the process can read or
 * change, plus two checks against allowedTypes.
 */
package com.peltenix.efilmeditcore.selector;

import java.util.ArrayList;
import java.util.List;

public class MediaFilter {

  public static int selectLimit = 1;

  public static int minSelect = 1;

  public static long minDurationMs = 1;

  /**
   * 允许的媒体类型
   */
  public static List<String> allowedTypes = new ArrayList<>();

  public static boolean allowMixed = false;
  /**
   * True only when allowedTypes has exactly one entry and that entry equals video.
   */
  public static boolean isVideoOnly() {
    return allowedTypes.size() == 1 && allowedTypes.get(0).equals("video");
  }
  public static boolean showSelected = true;

  public static long startTimeMs = 0;
  public static long endTimeMs = Long.MAX_VALUE;


  /**
   * 判断给定的类型是否包含允许列表中的某个类型
   *
   * @param type 给定的类型
   * @return {@code true} 如果包含允许列表中的某个类型，{@code false} 否则
   */
  public static boolean matchesAllowedType(String type) {
    // 给定的类型先转换为小写再比较
    String lowerType = type.toLowerCase();
    // Matches on substring, so any entry found inside the lowercased type counts. Entries with
    // capital letters never match, an empty list returns false, and a null type throws.
    for (String allowedType : allowedTypes) {
      if (lowerType.contains(allowedType)) {
        return true;
      }
    }
    return false;
  }
}
