/*
 * Build-wide constants: a word list scanned by TweetM.isChu2, a version string, and two sets of
 * software name, author name and settings file name. The three getters choose between the two sets
 * using the lucifer_mode flag. They return the alternate set only when that flag is true, and
 * because it is declared false, they return the normal set.
 */
package pkg;

public class VersionInfo {

	//***********************************
	// 危険ツイート
	//***********************************
	public static final String[] chu2words = {
		"死",
		"天使",
		"悪魔",
		"魔法",
		"剣",
		"鎧",
		"エターナル",
		"小室哲哉",
		"ジャズ",
		"中ニ",
		"血",
		"包帯",
		"二重人格",
		"暗黒",
		"騎士",
		"Underground",
		"魔物",
		"魔王",
		"呪",
		"冥",
		"デーモン",
		"オーディン",
		"ルシファー",
		"daemon",	// 外国語
		"magic",
		"blood",
		"love",
		"angel"
	};
	
	//***********************************
	// 通常モード
	//***********************************
	public static final String VERSION = "0.10.0.1102 - BETA3";

	public static final String SOFTWARE_NAME_LUCIFER = "堕天使の謳来歌";
	public static final String AUTHOR_NAME_LUCIFER = "@author_one (@author_alt) / via @helper_one";

	public static final String SOFTWARE_NAME_NORMAL = "Memoria.tw";
	public static final String AUTHOR_NAME_NORMAL = "2009～2010 @author_one (@author_alt)";

	public static final String CLIENT_URL = "";

	public static final String setting_filename_LUCIFER = "setting_lucifer.ini" ;
	public static final String setting_filename_NORMAL = "setting.ini" ;
	/**
	 * A final constant, so changing it switches the settings file, author and software name
	 * together.
	 */
	public static final boolean lucifer_mode = false;
	
	public static String getSettingFileName() {
		if (lucifer_mode) return setting_filename_LUCIFER;
		return setting_filename_NORMAL;
	}
	
	public static String getAuthorName() {
		if (lucifer_mode) return AUTHOR_NAME_LUCIFER;
		return AUTHOR_NAME_NORMAL;
	}
	public static String getSoftwareName() {
		if (lucifer_mode) return SOFTWARE_NAME_LUCIFER;
		return SOFTWARE_NAME_NORMAL;
	}
}
