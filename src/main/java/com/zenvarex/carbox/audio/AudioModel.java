/*
 * Describes one car audio setup as a tree of plain data objects that Java serialization can write
 * and read as a whole, because the top class and every nested class implement Serializable. The
 * top level holds four ints and four parameter groups: initial register and equalizer values,
 * crossover points, delays and EQ bands. The classes have no behavior. All fields are public,
 * numbers start at 0 and nested objects at null, so a caller must create each branch before
 * filling it.
 */
package com.zenvarex.carbox.audio;

import java.io.Serializable;

public class AudioModel implements Serializable {
	/**
	 * Java serialization compares this id with the one stored in a stream. Changing it, or
	 * changing the fields incompatibly, makes earlier saved objects fail to read back with
	 * InvalidClassException. Each nested class carries its own distinct id, 2 to 19.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 车型
	 */
	public int carId;

	/**
	 * 声音来源
	 */
	public int carSource;

	/**
	 * 音量
	 */
	public int carLevel;

	/**
	 * 功放模式
	 */
	public int audioPosition;

	/**
	 * 初始化参数
	 */
	public InitValue initParam;

	/**
	 * 分频参数
	 */
	public XoverValue xoverParam;

	/**
	 * 延时参数
	 */
	public DelayValue delayParam;

	/**
	 * eq参数
	 */
	public EqValue eqParam;

	/**
	 * Six float delays, as many as the DELAY_* ids in AdjustModel.
	 */
	public static class DelayValue implements Serializable {
		private static final long serialVersionUID = 5L;
		public float FrontL1;
		public float FrontR1;
		public float RearL2;
		public float RearR2;
		public float SWL3;
		public float SWR3;
	}

	/**
	 * Groups the register-level settings: the three Reg holders and the Equalizer values, each
	 * null until assigned.
	 */
	public static class InitValue implements Serializable {
		private static final long serialVersionUID = 2L;
		public Reg1 reg1Param;
		public Reg2 reg2Param;
		public Reg3 reg3Param;
		public Equalizer equalizerParam;
	}

	/**
	 * One XoverBaseData per crossover point; the field suffixes 11 to 32 match AdjustModel's
	 * XOVER_11_ID to XOVER_32_ID.
	 */
	public static class XoverValue implements Serializable {
		private static final long serialVersionUID = 6L;
		public XoverBaseData xover11;
		public XoverBaseData xover12;
		public XoverBaseData xover13;
		public XoverBaseData xover21;
		public XoverBaseData xover22;
		public XoverBaseData xover31;
		public XoverBaseData xover32;
	}

	/**
	 * The filter type codes in this document are AdjustModel's BIQUAD_TYPE_* values 1 to 4. The
	 * int field itself accepts any value.
	 */
	public static class XoverBaseData implements Serializable {
		private static final long serialVersionUID = 7L;
		public int biquadtype;
		public int fc;
		public float q;
		public int enable;
	}

	/**
	 * Fourteen band slots, each holding a frequency, gain, q and an enable flag.
	 */
	public static class EqValue implements Serializable {
		private static final long serialVersionUID = 3L;
		public EqBaseData eqBaseData1;
		public EqBaseData eqBaseData2;
		public EqBaseData eqBaseData3;
		public EqBaseData eqBaseData4;
		public EqBaseData eqBaseData5;
		public EqBaseData eqBaseData6;
		public EqBaseData eqBaseData7;
		public EqBaseData eqBaseData8;
		public EqBaseData eqBaseData9;
		public EqBaseData eqBaseData10;
		public EqBaseData eqBaseData11;
		public EqBaseData eqBaseData12;
		public EqBaseData eqBaseData13;
		public EqBaseData eqBaseData14;
	}

	/**
	 * Twelve ints, one for each EQUALIZER_* literal id in AdjustModel, with matching names, for
	 * example lg1 and EQUALIZER_LGRG_LG1.
	 */
	public static class Equalizer implements Serializable {
		private static final long serialVersionUID = 11L;
		public int eqGain1;
		public int eqGain2;
		public int lg1;
		public int lg2;
		public int rg1;
		public int rg2;
		public int frontL;
		public int frontR;
		public int RearL;
		public int RearR;
		public int swL;
		public int swR;

	}

	public static class EqBaseData implements Serializable {
		private static final long serialVersionUID = 4L;
		public int fc;
		public int gain;
		public float q;
		public int enable;
	}

	/**
	 * nCode is private and has no accessor, so only code inside the enum can read it. Note that
	 * ordinal(), 0 to 3, differs from the code, 1 to 4.
	 */
	public enum BiquadType {
		// 12db lpf
		BIQUAD_TYPE_LPF_12DB(AdjustModel.BIQUAD_TYPE_LPF_12DB),
		// 6db lpf
		BIQUAD_TYPE_LPF_6DB(AdjustModel.BIQUAD_TYPE_LPF_6DB),
		// 12db hpf
		BIQUAD_TYPE_HPF_12DB(AdjustModel.BIQUAD_TYPE_HPF_12DB),
		// 6db hpf
		BIQUAD_TYPE_HPF_6DB(AdjustModel.BIQUAD_TYPE_HPF_6DB);

		private int nCode;

		private BiquadType(int _nCode) {
			this.nCode = _nCode;
		}
	}

	/**
	 * Reg1 to Reg3 gather the Cont and AttControl holders. Each field of those holders shares its
	 * name with one REG*_ id in AdjustModel, and the counts agree per group; for example, Cont02
	 * has seven fields for the seven REG1_CONT2 ids.
	 */
	public static class Reg1 implements Serializable {
		private static final long serialVersionUID = 8L;
		public Cont01 cont01Param;
		public Cont02 cont02Param;
		public Cont03 cont03Param;
		public Cont04 cont04Param;
	}

	public static class Reg2 implements Serializable {
		private static final long serialVersionUID = 9L;
		public Cont05 cont05Param;
		public AttControl attControl;
	}

	public static class Reg3 implements Serializable {
		private static final long serialVersionUID = 10L;
		public Cont0e cont0eParam;
		public Cont0f cont0fParam;
	}

	public static class AttControl implements Serializable {
		private static final long serialVersionUID = 17L;
		public int lout1Vol;
		public int lout2Vol;
		public int lout3Vol;
		public int rout1Vol;
		public int rout2Vol;
		public int rout3Vol;
		public int monolVol;
		public int monorVol;
	}

	public static class Cont01 implements Serializable {
		private static final long serialVersionUID = 12L;
		public int fchaD4;
		public int rstn;
		public int pmadcD1;
		public int pmadcmD3;
		public int pmadcD2;
	}

	public static class Cont02 implements Serializable {
		private static final long serialVersionUID = 13L;
		public int mcont;
		public int dzlh;
		public int smute;
		public int dif;
		public int dzd3;
		public int dzd1;
		public int dzd2;
	}

	public static class Cont03 implements Serializable {
		private static final long serialVersionUID = 14L;
		public int rmute;
		public int momute;
		public int swmute;
		public int fmute;
		public int idif;
		public int idif4;
	}

	public static class Cont04 implements Serializable {
		private static final long serialVersionUID = 15L;
		public int brck;
		public int lrck;
		public int do1;
		public int do2;
		public int mcko;
	}

	public static class Cont05 implements Serializable {
		private static final long serialVersionUID = 16L;
		public int sel0;
		public int sel1;
	}

	public static class Cont0e implements Serializable {
		private static final long serialVersionUID = 18L;
		public int sw1;
		public int sw2;
		public int sw3;
		public int sw4;
		public int sw5;
	}


	public static class Cont0f implements Serializable {
		private static final long serialVersionUID = 19L;
		public int fsw;
		public int eqsw;
		public int rsw;
		public int swsw;
	}

}
