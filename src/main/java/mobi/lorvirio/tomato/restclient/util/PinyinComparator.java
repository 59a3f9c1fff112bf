package mobi.lorvirio.tomato.restclient.util;

import java.util.Comparator;

import mobi.lorvirio.tomato.restclient.androidpo.ContactItemData;

/**
 * 按拼音(联系人sort_key)排序，没有拼音的排在最后
 */
public class PinyinComparator implements Comparator<ContactItemData> {

	@Override
	public int compare(ContactItemData o1, ContactItemData o2) {
		String l1 = o1.getLetter();
		String l2 = o2.getLetter();
		if (l1 == null || l2 == null) {
			return l1 == null ? (l2 == null ? 0 : 1) : -1;
		}
		return l1.compareToIgnoreCase(l2);
	}
}
