package com.weltemex.onecard_backstage.util;

import com.weltemex.onecard_backstage.bean.DoctorInfo;
import com.weltemex.onecard_backstage.bean.MembersInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

	/**
	 * Returns new copies, not the input objects, so edits to results do not reach the source list.
	 * An empty key throws in substring(0, 1) unless every name matches first, since contains("")
	 * is always true.
	 */
	public static List<DoctorInfo> getContactInfosByKey(List<DoctorInfo> allContactInfos, String animalNameKey) {
		
		List<DoctorInfo> searchResultList = new ArrayList<DoctorInfo>();

		for (int i = 0; i < allContactInfos.size(); i++) {
			
			DoctorInfo contactInfo = allContactInfos.get(i);
			
			// getFirstLetter and getPinyin must be non-null for every entry or this loop throws.
			String animalName = contactInfo.getFirstLetter().toLowerCase();
			
			// 名字含有搜索关键字
			if (contactInfo.getName().contains(animalNameKey)) {
				// Only id, image, introduction, name and tag are copied; first letter and pinyin
				// are left unset on the result.
				DoctorInfo doctorInfo = new DoctorInfo();
				doctorInfo.setId(contactInfo.getId());
				doctorInfo.setImageUrl(contactInfo.getImageUrl());
				doctorInfo.setIntroduction(contactInfo.getIntroduction());
				doctorInfo.setName(contactInfo.getName());
				doctorInfo.setTag(contactInfo.getTag());
				searchResultList.add(doctorInfo);
			}
			// 首字含有搜索关键字
			else if (animalName.contains(animalNameKey.toLowerCase().substring(0, 1))) {
				if (animalName.contains(animalNameKey.toLowerCase())) {
					DoctorInfo doctorInfo = new DoctorInfo();
					doctorInfo.setId(contactInfo.getId());
					doctorInfo.setImageUrl(contactInfo.getImageUrl());
					doctorInfo.setIntroduction(contactInfo.getIntroduction());
					doctorInfo.setName(contactInfo.getName());
					doctorInfo.setTag(contactInfo.getTag());
					searchResultList.add(doctorInfo);
				}
				// 拼音含有搜索关键字
				else if (contactInfo.getPinyin().toLowerCase().contains(animalNameKey.toLowerCase())) {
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
	 * Same matching rules as getContactInfosByKey, on the nickname; here every field shown is
	 * copied, including first letter and pinyin.
	 */
	public static List<MembersInfo> getMembersInfosByKey(
			List<MembersInfo> allContactInfos, String animalNameKey) {
		List<MembersInfo> searchResultList = new ArrayList<MembersInfo>();

		for (int i = 0; i < allContactInfos.size(); i++) {
			
			MembersInfo contactInfo = allContactInfos.get(i);
			
			String animalName = contactInfo.getFirstLetter().toLowerCase();
			
			// 名字含有搜索关键字
			if (contactInfo.getNikeName().contains(animalNameKey)) {
				MembersInfo doctorInfo = new MembersInfo();
				doctorInfo.setCounts(contactInfo.getCounts());
				doctorInfo.setFirstLetter(contactInfo.getFirstLetter());
				doctorInfo.setFromUserId(contactInfo.getFromUserId());
				doctorInfo.setInTime(contactInfo.getInTime());
				doctorInfo.setLastContent(contactInfo.getLastContent());
				doctorInfo.setNikeName(contactInfo.getNikeName());
				doctorInfo.setPinyin(contactInfo.getPinyin());
				doctorInfo.setWoid(contactInfo.getWoid());
				doctorInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
				searchResultList.add(doctorInfo);
			}
			// 首字含有搜索关键字
			else if (animalName.contains(animalNameKey.toLowerCase().substring(0, 1))) {
				if (animalName.contains(animalNameKey.toLowerCase())) {
					MembersInfo doctorInfo = new MembersInfo();
					doctorInfo.setCounts(contactInfo.getCounts());
					doctorInfo.setFirstLetter(contactInfo.getFirstLetter());
					doctorInfo.setFromUserId(contactInfo.getFromUserId());
					doctorInfo.setInTime(contactInfo.getInTime());
					doctorInfo.setLastContent(contactInfo.getLastContent());
					doctorInfo.setNikeName(contactInfo.getNikeName());
					doctorInfo.setPinyin(contactInfo.getPinyin());
					doctorInfo.setWoid(contactInfo.getWoid());
					doctorInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
					searchResultList.add(doctorInfo);
				}
				// 拼音含有搜索关键字
				else if (contactInfo.getPinyin().toLowerCase().contains(animalNameKey.toLowerCase())) {
					MembersInfo doctorInfo = new MembersInfo();
					doctorInfo.setCounts(contactInfo.getCounts());
					doctorInfo.setFirstLetter(contactInfo.getFirstLetter());
					doctorInfo.setFromUserId(contactInfo.getFromUserId());
					doctorInfo.setInTime(contactInfo.getInTime());
					doctorInfo.setLastContent(contactInfo.getLastContent());
					doctorInfo.setNikeName(contactInfo.getNikeName());
					doctorInfo.setPinyin(contactInfo.getPinyin());
					doctorInfo.setWoid(contactInfo.getWoid());
					doctorInfo.setIsMainDoctor(contactInfo.getIsMainDoctor());
					searchResultList.add(doctorInfo);
				}
			}
		}
		return searchResultList;
	}
}
