/*
 * Tests whether one string contains another using Knuth-Morris-Pratt matching. It builds a failure
 * table once, then scans the text without stepping back.
 */
package com.zalneren.pet.baidu.util;

/**
 * KMP 字符串匹配
 */
public class KMPAlgorithm {

	/**
	 * @return pattern 是否出现在 text 中
	 */
	public static boolean matchString(String text, String pattern) {
		if (pattern.length() == 0) {
			return true;
		}
		int[] next = getNext(pattern);
		int j = 0;
		for (int i = 0; i < text.length(); i++) {
			while (j > 0 && text.charAt(i) != pattern.charAt(j)) {
				// On a mismatch, j falls back to the longest border of the part already matched
				// instead of restarting. For example, pattern abab matched to j=3 falls back to 1.
				j = next[j - 1];
			}
			if (text.charAt(i) == pattern.charAt(j)) {
				j++;
			}
			if (j == pattern.length()) {
				return true;
			}
		}
		return false;
	}

	/** next[i]: pattern[0..i] 最长的相同前后缀的长度 */
	private static int[] getNext(String pattern) {
		int[] next = new int[pattern.length()];
		int k = 0;
		for (int i = 1; i < pattern.length(); i++) {
			// This is the same fallback applied to the pattern against itself. For abab it gives
			// next = [0,0,1,2].
			while (k > 0 && pattern.charAt(i) != pattern.charAt(k)) {
				k = next[k - 1];
			}
			if (pattern.charAt(i) == pattern.charAt(k)) {
				k++;
			}
			next[i] = k;
		}
		return next;
	}
}
