/*
 * Screenshot record linking a picture to an app id.
 */
package com.zenvarex.carbox.vo;

/**
 * 应用图片实体
 */
public class ScreenShots {
    public int pid;
    public int appid;
    public String pic;
}
