/*
 * Filters doctor and member lists against a search key and returns new objects copied from the
 * matches. The source list is never changed. Each entry is tested in order against the display
 * name, then the initials, then the full pinyin. Results keep the input order, and each entry is
 * added at most once.
 */
package com.weltemex.onecard_backstage.util;

import com.weltemex.onecard_backstage.bean.DoctorInfo;
import com.weltemex.onecard_backstage.bean.MembersInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

	/**
	 * A match is a name that contains key as typed, with case kept. Failing that, the lower-cased
	 * initials must contain key's first character. Then the initials must contain the whole key,
	 * or the pinyin must contain it, both compared in lower case.
	 */
	public static List<DoctorInfo> getContactInfosByKey(List<DoctorInfo> allContactInfos, String key) {
		
		List<DoctorInfo> searchResultList = new ArrayList<DoctorInfo>();

		for (int i = 0; i < allContactInfos.size(); i++) {
			
			DoctorInfo contactInfo = allContactInfos.get(i);
			
			// Read before any test, so every entry needs non-null initials.
			String firstLetter = contactInfo.getFirstLetter().toLowerCase();
			
			// 名字含有搜索关键字
			if (contactInfo.getName().contains(key)) {
				// The copy carries id, image URL, introduction, name and tag only. Initials and
				// pinyin stay unset in results.
				DoctorInfo doctorInfo = new DoctorInfo();
				doctorInfo.setId(contactInfo.getId());
				doctorInfo.setImageUrl(contactInfo.getImageUrl());
				doctorInfo.setIntroduction(contactInfo.getIntroduction());
				doctorInfo.setName(contactInfo.getName());
				doctorInfo.setTag(contactInfo.getTag());
				searchResultList.add(doctorInfo);
			}
			// 首字含有搜索关键字
			else if (firstLetter.contains(key.toLowerCase().substring(0, 1))) {
				if (firstLetter.contains(key.toLowerCase())) {
					DoctorInfo doctorInfo = new DoctorInfo();
					doctorInfo.setId(contactInfo.getId());
					doctorInfo.setImageUrl(contactInfo.getImageUrl());
					doctorInfo.setIntroduction(contactInfo.getIntroduction());
					doctorInfo.setName(contactInfo.getName());
					doctorInfo.setTag(contactInfo.getTag());
					searchResultList.add(doctorInfo);
				}
				// 拼音含有搜索关键字
				else if (contactInfo.getPinyin().toLowerCase().contains(key.toLowerCase())) {
					DoctorInfo doctorInfo = new DoctorInfo();
					doctorInfo.setId(contactInfo.getId());
					doctorInfo.setImageUrl(contactInfo.getImageUrl());
					doctorInfo.setIntroduction(contactInfo.getIntroduction());
					doctorInfo.setName(contactInfo.getName());
					doctorInfo.setTag(contactInfo.getTag());
					searchResultList.add(doctorInfo);
				}
			}
		}
		return searchResultList;
	}

	/**
	 * Same matching on the nickname. Here initials and pinyin are copied too, so results can be
	 * searched again.
	 */
	public static List<MembersInfo> getMembersInfosByKey(
			List<MembersInfo> allContactInfos, String key) {
		List<MembersInfo> searchResultList = new ArrayList<MembersInfo>();

		for (int i = 0; i < allContactInfos.size(); i++) {
			
			MembersInfo contactInfo = allContactInfos.get(i);
			
			String firstLetter = contactInfo.getFirstLetter().toLowerCase();
			
			// 名字含有搜索关键字
			if (contactInfo.getNikeName().contains(key)) {
				MembersInfo membersInfo = new MembersInfo();
				membersInfo.setCounts(contactInfo.getCounts());
				membersInfo.setFirstLetter(contactInfo.getFirstLetter());
				membersInfo.setFromUserId(contactInfo.getFromUserId());
				membersInfo.setInTime(contactInfo.getInTime());
				membersInfo.setLastContent(contactInfo.getLastContent());
				membersInfo.setNikeName(contactInfo.getNikeName());
				membersInfo.setPinyin(contactInfo.getPinyin());
				membersInfo.setWoid(contactInfo.getWoid());
				membersInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
				searchResultList.add(membersInfo);
			}
			// 首字含有搜索关键字
			else if (firstLetter.contains(key.toLowerCase().substring(0, 1))) {
				if (firstLetter.contains(key.toLowerCase())) {
					MembersInfo membersInfo = new MembersInfo();
					membersInfo.setCounts(contactInfo.getCounts());
					membersInfo.setFirstLetter(contactInfo.getFirstLetter());
					membersInfo.setFromUserId(contactInfo.getFromUserId());
					membersInfo.setInTime(contactInfo.getInTime());
					membersInfo.setLastContent(contactInfo.getLastContent());
					membersInfo.setNikeName(contactInfo.getNikeName());
					membersInfo.setPinyin(contactInfo.getPinyin());
					membersInfo.setWoid(contactInfo.getWoid());
					membersInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
					searchResultList.add(membersInfo);
				}
				// 拼音含有搜索关键字
				else if (contactInfo.getPinyin().toLowerCase().contains(key.toLowerCase())) {
					MembersInfo membersInfo = new MembersInfo();
					membersInfo.setCounts(contactInfo.getCounts());
					membersInfo.setFirstLetter(contactInfo.getFirstLetter());
					membersInfo.setFromUserId(contactInfo.getFromUserId());
					membersInfo.setInTime(contactInfo.getInTime());
					membersInfo.setLastContent(contactInfo.getLastContent());
					membersInfo.setNikeName(contactInfo.getNikeName());
					membersInfo.setPinyin(contactInfo.getPinyin());
					membersInfo.setWoid(contactInfo.getWoid());
					membersInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
					searchResultList.add(membersInfo);
				}
			}
		}
		return searchResultList;
	}
}
