package SdkService;

import EntityOrEnum.EntityBox;

import java.util.ArrayList;

/**
 * The KuaiMa boxes the SDK may ask before Storm. GetBoxList gives the boxes to try, those that
 * have answered with data first; a box that failed to connect is left out until
 * SDKPubVar.CheckBoxAliveInterval has passed.
 * No code in the tree shows how the boxes of an account are found, so the list starts empty and
 * every request goes to Storm.
 */
public class BoxManange {

	private final ArrayList<EntityBox> _listBox = new ArrayList<>();

	public BoxManange(String appId, String apiSecret) {
	}

	public synchronized ArrayList<Integer> GetBoxList() {
		ArrayList<Integer> listIndex = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < _listBox.size(); i++) {
			EntityBox box = _listBox.get(i);
			// A disabled box is enabled again once CheckBoxAliveInterval ms have passed, e.g.
			// 60000 after its failure.
			if (!box.enable && now - box.disableTime >= SDKPubVar.CheckBoxAliveInterval) {
				box.enable = true;
			}
			if (!box.enable) {
				continue;
			}
			if (box.hasData) {
				// Boxes with data are inserted at the front, so among them the last one in
				// _listBox is tried first.
				listIndex.add(0, i);
			} else {
				listIndex.add(i);
			}
		}
		return listIndex;
	}

	public synchronized EntityBox GetBox(Integer index) {
		// An index out of range gives null, and StormSdkImp then skips that box.
		return index >= 0 && index < _listBox.size() ? _listBox.get(index) : null;
	}

	public synchronized void SetHasDataBox(String ip) {
		for (EntityBox box : _listBox) {
			if (box.internalIp.equals(ip)) {
				box.hasData = true;
			}
		}
	}

	public synchronized void SetBoxEnableStatus(String ip, boolean enable) {
		for (EntityBox box : _listBox) {
			if (box.internalIp.equals(ip)) {
				box.enable = enable;
				if (!enable) {
					box.disableTime = System.currentTimeMillis();
				}
			}
		}
	}
}
