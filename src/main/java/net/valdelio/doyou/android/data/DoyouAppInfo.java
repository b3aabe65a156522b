/*
 * Holds the fields describing a published app build and turns them into text. toString dumps every
 * field for logging, while getShowInfo builds the user-facing "About" text. getShowInfo skips
 * missing fields and uses getLocalizedEdition to show the edition by its localized name.
 */
package net.valdelio.doyou.android.data;

/**
 * 远程发布版本所包含的信息
 */
public class DoyouAppInfo {
	public String officialName;
	public String packageName;
	public String versionName;
	public int versionCode;
	public String channel;
	public String edition;
	public String target;
	public String publishedTime;
	
	@Override
	public String toString() {
		return "Doyou Information : officialName=" + officialName
			+"  packageName=" + packageName
			+"  versionName=" + versionName
			+"  versionCode=" + versionCode
			+"  channel=" + channel
			+"  edition=" + edition
			+"  target=" + target
			+"  publishedTime=" + publishedTime;
	}

	/**
	 * 获取用户在 “关于” 界面能够看到的信息
	 */
	public String getShowInfo() {
		StringBuilder info = new StringBuilder();
		if (officialName != null) {
			info.append(officialName).append(" (").append(getLocalizedEdition()).append(")\n");
		}
		// A versionCode of 0 counts as missing, so the version line is dropped even if versionName
		// is set.
		if (versionName != null && versionCode != 0) {
			info.append("版本: ").append(versionName).append("（内部版本: ").append(versionCode).append("）").append("\n");
		}
		if (channel != null) {
			info.append("渠道: ").append(channel).append("\n");
		}
		if (publishedTime != null) {
			info.append("发布: ").append(publishedTime);
		}
		// The " release" suffix follows the publish time on the same line, so with publishedTime
		// null it trails the previous line.
		if (target != null && target.equals("release")) {
			info.append(" ").append(target);
		}
		return info.toString();
	}
	
	public boolean isVip() {
		return edition!=null && edition.equals("enterprise");
	}
	
	public boolean isPublished(){
		return target!=null && target.equals("release");
	}
	
	/**
	 * 获取版本的本地化名称，例如：个人版，企业版
	 */
	public String getLocalizedEdition(){
		// A null edition returns null, and an unknown edition such as "trial" is returned
		// unchanged.
		return edition==null ? edition : 
				edition.equals("personal")? "个人版" :
				edition.equals("enterprise")? "企业版" :
				edition;
	}
}
