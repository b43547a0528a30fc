/*
 * Static settings: a mutable key and upload count, plus a fixed base URL and login path.
 */
package com.lanvatro.qleversnapGSM;

public class ConstantClass {
    public static String apiKey = "";
    public static int numberOfImageUpload;
    public static final String baseUrl = "https://api-host.example/api/";
    public static final String loginUrl ="login" ;

}
