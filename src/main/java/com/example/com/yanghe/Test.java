/*
 * Standalone console scratch program that prints a formatted string, a trimmed string, the UTF-8
 * length and binary bytes of "F", and two float sums.
 */
package com.example.com.yanghe;

import java.io.UnsupportedEncodingException;

public class Test {
	public static void main(String[] args) throws UnsupportedEncodingException {
		System.out.println(String.format("参数%s的首字母是%d", "birthday",1));
		String a = "zhang san ";
		System.out.print(a.trim());

		//utf-8  英文一个字节,中文3个字节
		String str = "F";
		System.out.println("UTF-8编码长度:"+str.getBytes("UTF-8").length);

		byte[] bajst = str.getBytes("UTF-8");

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bajst.length; i++) {
			// Masking with 0xff turns the signed byte into its unsigned value before binary
			// formatting.
			result.append(Long.toString(bajst[i] & 0xff, 2) + ",");
		}
		System.out.print(result);

		Float f1 = Float.parseFloat("1")+Float.parseFloat("0.5");
		System.out.println(f1);
		System.out.println(f1+Float.parseFloat("0.5"));
	}

}
