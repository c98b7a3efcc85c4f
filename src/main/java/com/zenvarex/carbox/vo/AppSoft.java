/*
 * Holds one application's listing as mostly public fields, plus two private fields reached through
 * accessor pairs. Being Serializable, a whole record can be written out or passed between
 * components.
 */
package com.zenvarex.carbox.vo;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 应用实体类
 */
public class AppSoft implements Serializable {
    public int id;// 表单id
    public int downtime;// 下载数量
    public int index;
    public String name;// 名称
    public String pname;// 包名
    public String description;// 介绍
    public String version;// 版本号
    public String author;// 作者
    public String authorDetails;// 作者详细信息
    public String apk;// 安装包地址
    public String size;// 安装包大小
    public String icon;// icon
    public String advertisement;// 广告语
    public int commentCount;// 评论数
    public ArrayList<ScreenShots> picUrlLst;// 截图
    public int classid;
    public String telephone;
    public String email;
    public String homepage;
    public int status = 0;
    public int pushStatus = 0;
    public int lanType;
    /**
     * On each new instance status, pushStatus and kind start at 0 and isNeedUpdate at 1, while
     * installed starts false.
     */
    public int kind = 0;
    public int isNeedUpdate = 1;//是否需要更新
    public boolean installed = false;
    public Drawable thrumb;//应用图标
    public String apkPath;
    public int pay;
    public Date refreshTime;

    /**
     * mFullName and groupId are not public, so they are read and written only through the accessor
     * pairs below.
     */
    private String mFullName;
    private int groupId;

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String name) {
        mFullName = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
