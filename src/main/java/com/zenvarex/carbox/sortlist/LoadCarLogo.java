/*
 * Maps a brand string to a logo drawable from the app's resources, falling back to a default logo
 * for anything not recognised. The single static method logs the requested brand, then walks an
 * if/else chain of exact string comparisons against the class constants. The first match returns
 * its drawable, and every other input, including null, reaches the final else. No state is kept
 * between calls, and the Context is used only to reach its Resources.
 */
package com.zenvarex.carbox.sortlist;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvarex.carbox.utils.MeLog;
import com.zenvarex.carboxlink.R;

/**
 * Holds no instance state; callers use the static getCarLogo directly.
 */
public class LoadCarLogo {
	/**
	 * Log tag passed to MeLog in getCarLogo.
	 */
	private static final String TAG = "LoadCarLogo";
	
	/**
	 * Brand keys are compared with String.equals, so matching is exact and case-sensitive: a key
	 * in different case or with surrounding spaces falls through to the default logo.
	 */
	private static final String VOLKSWAGEN = "VW";
	private static final String TOYOTA = "Toyota";
	private static final String CHANGAN = "Changan";
	private static final String MAZDA = "Mazda";
	private static final String DONGFENG = "DongFeng";
	private static final String VOLVO = "Volvo";
	private static final String SUBARU = "Subaru";
	private static final String BMW = "BMW";
	private static final String SAIC_GM = "Saic-GM";
	private static final String FAW = "FAW";
	private static final String MITSUBISHI = "Mitsubishi";
	private static final String CHEVROLET = "Chevrolet";
	private static final String HONDA = "Honda";
	private static final String BUICK = "Buick";
	private static final String NISSAN = "Nissan";
	private static final String PEUGEOT = "Peugeot";
	private static final String CITROEN = "Citro\u00ebn";
	private static final String LEXUS = "Lexus";
	private static final String AUDI = "Audi";
	private static final String BAIC_MOTOT = "Baic Motor";
	private static final String BENZ = "Mercedes-Benz";
	private static final String SUZUKI = "Suzuki";
	private static final String GEELY = "Geely";
	private static final String BYD = "BYD";
	private static final String INFINITI = "Infiniti";
	private static final String SKODA = "Skoda";
	private static final String RENAULT = "Renault";
	private static final String ACURA = "Acura";
	private static final String FORD = "Ford";
	private static final String GREATWALL = "GreatWall";
	private static final String HUACHENG = "HuaChen";
	private static final String KIA = "KIA";
	private static final String HONGQI = "HongQi";
	private static final String BAOJUN = "Baojun";
	private static final String JAC = "JAC";
	private static final String GAC_MOTOR = "Gac Motor";
	
	/**
	 * Resources.getDrawable(int) is deprecated in newer Android APIs in favour of the theme-aware
	 * overload, and this annotation silences that warning for every branch below.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getCarLogo(Context context, String brand){
        // Logs every request, including ones that end up with the default logo, which helps trace
        // brands that match no key.
        MeLog.d(TAG, "getCarLogo : brand = " + brand);
        /**
         * Unknown brands get the default logo.
		 * 未知品牌返回默认的图标
		 */
        if (ACURA.equals(brand)){
        	// Each test is written as constant.equals(brand), so a null brand never throws; it
        	// fails every comparison and reaches the default branch. Branches are checked top to
        	// bottom and the first match returns at once.
        	return context.getResources().getDrawable(R.drawable.acura);
        } else if (AUDI.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.audi);
        } else if (BAIC_MOTOT.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.baic_motor);
        } else if (BAOJUN.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.baojun);
        } else if (BMW.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.bmw);
        } else if (BUICK.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.byd);
        } else if (BYD.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.audi);
        } else if (CHANGAN.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.changan);
        } else if (CHEVROLET.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.chevrolet);
        } else if (CITROEN.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.citroen);
        } else if (DONGFENG.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.dongfeng);
        } else if (FAW.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.faw);
        } else if (FORD.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.ford);
        } else if (GAC_MOTOR.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.gac_motor);
        } else if (GEELY.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.geely);
        }  else if (GREATWALL.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.greatwall);
        } else if (HONDA.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.honda);
        }  else if (HONGQI.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.hongqi);
        }  else if (HUACHENG.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.huachen);
        } else if (INFINITI.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.infiniti);
        }  else if (JAC.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.jac);
        } else if (KIA.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.kia);
        } else if (LEXUS.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.lexus);
        } else if (MAZDA.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.mazda);
        }  else if (BENZ.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.mercedes_benz);
        } else if (MITSUBISHI.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.mitsubishi);
        } else if (NISSAN.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.nissan);
        } else if (PEUGEOT.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.peugeot);
        } else if (RENAULT.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.renault);
        } else if (SAIC_GM.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.saic_gm);
        } else if (SKODA.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.skoda);
        } else if (SUBARU.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.subaru);
        } else if (SUZUKI.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.suzuki);
        } else if (TOYOTA.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.toyota);
        } else if (VOLKSWAGEN.equals(brand) || "VM".equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.volkswagen);
        } else if (VOLVO.equals(brand)) {
        	return context.getResources().getDrawable(R.drawable.volvo);
        } else {
        	// Reached for null, empty or unlisted brands. Callers therefore always get a drawable
        	// back, never null, as long as the resource exists.
        	return context.getResources().getDrawable(R.drawable.default_logo);
        }
    }
}
