/*
 * Accepts only strings of exactly 11 digits whose first digit is 1 and second is 3 to 9; a null
 * argument throws.
 */
package net.mirerex.cheyouyou.utils;

public class PhoneNumberUtils {
	/**
	 * 验证是否是手机号码
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return true:是,false:否
	 */
	public static boolean isValidePhoneNumber(String phoneNumber) {
		String telRegex = "^1[3-9]\\d{9}$";
		return phoneNumber.matches(telRegex);
	}
}
