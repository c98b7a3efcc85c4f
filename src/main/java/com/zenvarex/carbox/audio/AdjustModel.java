/*
 * Holds the int parameter ids used by the audio tuning code, plus two helpers. The REG, EQUALIZER,
 * MODEL and BIQUAD_TYPE values are written as literals. The crossover, delay, EQ band and POSITION
 * ids are computed once, when the class loads, by setParamsId, which packs a mode, a section and a
 * channel into one int. setEqualizerValue separately turns hex text of up to four digits into a
 * 16-bit number. Nothing holds state beyond these constants.
 */
package com.zenvarex.carbox.audio;

/**
 * 调音模式，参数ID
 */
public class AdjustModel {

	
	// ///////////////////////////////////////////////////////////////
	// //////////////////// mute model /////////////////////////////
	// ///////////////////////////////////////////////////////////////

	public static final int REG1_CONT1_PMADCD2   = 67282176;
	/**
	 * The REG1_CONT1 to REG3_CONT0F ids are literals, not setParamsId results. Their suffixes
	 * match the field names of AudioModel's Cont01 to Cont0f and AttControl, one id per field; for
	 * example, REG1_CONT1_RSTN goes with Cont01.rstn.
	 */
	public static final int REG1_CONT1_PMADCMD3  = 67216640;
	public static final int REG1_CONT1_PMADCD1   = 67347712;
	public static final int REG1_CONT1_RSTN      = 67413248;
	public static final int REG1_CONT1_FCHAD4    = 67151104;

	public static final int REG1_CONT2_DZD2    = 68265216;
	public static final int REG1_CONT2_DZD3    = 68199680;
	public static final int REG1_CONT2_DZD1    = 68330752;
	public static final int REG1_CONT2_DIF     = 68461824;
	public static final int REG1_CONT2_SMUTE   = 68592896;
	public static final int REG1_CONT2_MCONT   = 68527360;
	public static final int REG1_CONT2_DZLH    = 68396288;

	public static final int REG1_CONT3_FMUTE     = 69313792;
	public static final int REG1_CONT3_SWMUTE    = 69444864;
	public static final int REG1_CONT3_RMUTE     = 69379328;
	public static final int REG1_CONT3_MOMUTE    = 69248256;
	public static final int REG1_CONT3_IDIF4     = 69510400;
	public static final int REG1_CONT3_IDIF      = 69575936;

	public static final int REG1_CONT4_MCKO     = 70427904;
	public static final int REG1_CONT4_BRCK     = 70362368;
	public static final int REG1_CONT4_LRCK     = 70296832;
	public static final int REG1_CONT4_DO1      = 70558976;
	public static final int REG1_CONT4_DO2      = 70493440;


	public static final int REG2_CONT5_SEL0      = 83993856;
	public static final int REG2_CONT5_SEL1      = 83928320;

	public static final int REG2_ATT_LOUT1VOL   = 84976896;
	public static final int REG2_ATT_LOUT2VOL   = 85107968;
	public static final int REG2_ATT_LOUT3VOL   = 85239040;
	public static final int REG2_ATT_MONOLVOL   = 85370112;
	public static final int REG2_ATT_MONORVOL   = 85435648;
	public static final int REG2_ATT_ROUT1VOL   = 85042432;
	public static final int REG2_ATT_ROUT2VOL   = 85173504;
	public static final int REG2_ATT_ROUT3VOL   = 85304576;

	public static final int REG3_CONT0E_SW1       = 100967680;
	public static final int REG3_CONT0E_SW2       = 100902144;
	public static final int REG3_CONT0E_SW3       = 100836608;
	public static final int REG3_CONT0E_SW4       = 100771072;
	public static final int REG3_CONT0E_SW5       = 100705536;
	public static final int REG3_CONT0F_FSW       = 101885184;
	public static final int REG3_CONT0F_EQSW      = 101950720;
	public static final int REG3_CONT0F_SWSW      = 101754112;
	public static final int REG3_CONT0F_RSW       = 101819648;


	/**
	 * The crossover, delay and EQ ids below pass the modes 1, 2 and 3 to setParamsId, which are
	 * the same numbers as MODEL_XOVER, MODEL_DELAY and MODEL_EQ.
	 */
	public static final int MODEL_MUTE = 0;
	public static final int MODEL_XOVER = 1;
	public static final int MODEL_DELAY = 2;
	public static final int MODEL_EQ = 3;
	/**
	 * POSITION uses mode 11 with section and channel 0: (11<<24) | (0xa5<<8) = 184549376 + 42240 =
	 * 184591616.
	 */
	public static final int POSITION = setParamsId(11, 0, 0);

	// ///////////////////////////////////////////////////////////////
	// //////////////////// 分频: crossover point /////////////////////////////
	// ///////////////////////////////////////////////////////////////

	public static final int XOVER_11_ID = setParamsId(1, 0, 0);
	/**
	 * These ids differ only in the section, 0 to 6. For example, XOVER_13_ID = (1<<24) | (2<<20) |
	 * 0xa500 = 16777216 + 2097152 + 42240 = 18916608.
	 */
	public static final int XOVER_12_ID = setParamsId(1, 1, 0);
	public static final int XOVER_13_ID = setParamsId(1, 2, 0);
	public static final int XOVER_21_ID = setParamsId(1, 3, 0);
	public static final int XOVER_22_ID = setParamsId(1, 4, 0);
	public static final int XOVER_31_ID = setParamsId(1, 5, 0);
	public static final int XOVER_32_ID = setParamsId(1, 6, 0);

	// ///////////////////////////////////////////////////////////////
	// //////////////////// 延时 /////////////////////////////
	// ///////////////////////////////////////////////////////////////

	public static final int DELAY_FL = setParamsId(2, 0, 0);
	/**
	 * The delay ids use mode 2 with sections 0 to 5; DELAY_FL = (2<<24) + 42240 = 33596672.
	 */
	public static final int DELAY_FR = setParamsId(2, 1, 0);
	public static final int DELAY_RL = setParamsId(2, 2, 0);
	public static final int DELAY_RR = setParamsId(2, 3, 0);
	public static final int DELAY_RCAL = setParamsId(2, 4, 0);
	public static final int DELAY_RCAR = setParamsId(2, 5, 0);

	// ///////////////////////////////////////////////////////////////
	// //////////////////// 均衡 eq /////////////////////////////
	// ///////////////////////////////////////////////////////////////

	public static final int EQUALIZER_EQ_GAIN1 = 118531328;
	/**
	 * Like the REG ids, the twelve EQUALIZER ids are literals, one for each int field of
	 * AudioModel.Equalizer.
	 */
	public static final int EQUALIZER_EQ_GAIN2 = 118596864;
	public static final int EQUALIZER_LGRG_LG1 = 117482752;
	public static final int EQUALIZER_LGRG_LG2 = 117613824;
	public static final int EQUALIZER_LGRG_RG1 = 117548288;
	public static final int EQUALIZER_LGRG_RG2 = 117679360;
	public static final int EQUALIZER_FR_FRONTL = 119579904;
	public static final int EQUALIZER_FR_FRONTR = 119645440;
	public static final int EQUALIZER_FR_REARL = 119710976;
	public static final int EQUALIZER_FR_REARR = 119776512;
	public static final int EQUALIZER_SW_L = 120628480;
	public static final int EQUALIZER_SW_R = 120694016;

	/**
	 * The fifteen bands use mode 3 with sections 0 to 14, so every section fits in its four bits.
	 * The highest, EQ_BAND15, = 50331648 + (14<<20 = 14680064) + 42240 = 65053952.
	 */
	public static final int EQ_BAND1 = setParamsId(3, 0, 0);
	public static final int EQ_BAND2 = setParamsId(3, 1, 0);
	public static final int EQ_BAND3 = setParamsId(3, 2, 0);
	public static final int EQ_BAND4 = setParamsId(3, 3, 0);
	public static final int EQ_BAND5 = setParamsId(3, 4, 0);
	public static final int EQ_BAND6 = setParamsId(3, 5, 0);
	public static final int EQ_BAND7 = setParamsId(3, 6, 0);
	public static final int EQ_BAND8 = setParamsId(3, 7, 0);
	public static final int EQ_BAND9 = setParamsId(3, 8, 0);
	public static final int EQ_BAND10 = setParamsId(3, 9, 0);
	public static final int EQ_BAND11 = setParamsId(3, 10, 0);
	public static final int EQ_BAND12 = setParamsId(3, 11, 0);
	public static final int EQ_BAND13 = setParamsId(3, 12, 0);
	public static final int EQ_BAND14 = setParamsId(3, 13, 0);
	public static final int EQ_BAND15 = setParamsId(3, 14, 0);

	
	/**
	 * AudioModel.BiquadType wraps these same four codes, 1 to 4, in the same order.
	 */
	public static final int BIQUAD_TYPE_LPF_12DB = 1;  // 12db lpf
	public static final int BIQUAD_TYPE_LPF_6DB = 2;  // 6db lpf
	public static final int BIQUAD_TYPE_HPF_12DB = 3;  // 12db hpf
	public static final int BIQUAD_TYPE_HPF_6DB = 4;  // 6db hpf

	// ///////////////////////////////////////////////////////////////
	// //////////////////// 参数ID /////////////////////////////
	// ///////////////////////////////////////////////////////////////

	public static int setParamsId(int mode, int section, int channel) {
		// Bit layout of the result: bits 0 to 7 are zero, bits 8 to 15 hold the fixed 0xa5 byte,
		// bits 16 to 19 the channel, bits 20 to 23 the section, and bits 24 and up the mode. The
		// parts are merged with OR, so a channel or section above 15 spills into the next field
		// and can collide with another id.
		int addr = 0;
		addr |= 0xa5 << 8;
		// Every call in this class passes channel 0, so these bits stay clear in all ids defined
		// here.
		addr |= channel << 16;
		addr |= section << 20;
		// A mode up to 127 keeps the sign bit clear. The largest mode used here, 11 for POSITION,
		// gives a positive id.
		addr |= mode << 24;
		return addr;
	}

	/**
	 * Reads up to four characters as the hex nibbles of a 16-bit value, with an optional "0x"
	 * prefix; a character that is not a hex digit throws NumberFormatException. A null argument
	 * throws NullPointerException.
	 * Example: "0x0123" becomes "0123", then (0<<12)+(1<<8)+(2<<4)+3 = 291.
	 */
	public static int setEqualizerValue(String src) {
		// Any "0x" in the text triggers a split on the letter x, and the piece after the first x
		// is kept, so "0x1A" gives "1A".
		if (src.contains("0x")) {
			String[] temp = src.split("x");
			if (temp.length > 1) {
				src = temp[1];
			} else {
				// Reached when nothing follows the x, as for "0x": split drops the trailing empty
				// piece and leaves one element, so the value comes out as 0.
				src = "0000";
			}
		}

		// Left-pads with zeros to four characters, so "1A" becomes "001A" and gives 26. An empty
		// string becomes "0000" and gives 0.
		if (src.length() == 0) {
			src = "0000" + src;
		} else if (src.length() == 1) {
			src = "000" + src;
		} else if (src.length() == 2) {
			src = "00" + src;
		} else if (src.length() == 3) {
			src = "0" + src;
		}

		// Only the first four characters count: "12345" is cut to "1234", which gives 4660, so
		// longer text is truncated rather than rejected.
		src = src.substring(0, 4);
		// Each character is parsed on its own as one base-16 digit, upper or lower case, and
		// shifted to its nibble position. The result therefore lies in 0 to 65535, and a leading
		// sign character throws instead of being read as a sign.
		int value = (Integer.parseInt(src.substring(0, 1), 16) << 12)
				+ (Integer.parseInt(src.substring(1, 2), 16) << 8)
				+ (Integer.parseInt(src.substring(2, 3), 16) << 4)
				+ Integer.parseInt(src.substring(3, 4), 16);

		return value;
	}
}
