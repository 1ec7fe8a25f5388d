/*
 * Background thread that, about once a second, walks the slot array from SlotManager and asks
 * SlotManager to allocate box info locally for each slot not yet flagged as allocated, skipping
 * trash slots.
 */
package com.brameto.server.task;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;

public class BoxInfoAllocTask extends Thread {
	protected static final Logger logger = Logger.getLogger(BoxInfoAllocTask.class);

	public BoxInfoAllocTask() {
		this.setName("Box-Info-Alloc-Task");
	}

	@Override
	public void run() {
		// An interrupt raised inside the per-slot pass is re-flagged there, so the sleep that
		// follows throws at once and the loop ends.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				this.doAllocBoxInfoForSlot();
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void doAllocBoxInfoForSlot() throws InterruptedException {
		try {
			SlotInfo[] slotInfos = SlotManager.getInstance().getSlotInfoList();
			for (SlotInfo slotInfo : slotInfos) {
				if (!slotInfo.getAllocBoxInfo()) {
					this.doFetchBoxInfo(slotInfo);
					// Pauses 20 ms only after a slot that needed work.
					Thread.sleep(20);
				}
			}

		} catch (Exception ex) {
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			LogUtil.LogError(logger,
					"[BoxInfoAllocTask.doAllocBoxInfo] Catch an exception [" + ex.getMessage() + "]");
		}
	}

	private void doFetchBoxInfo(SlotInfo slotInfo) {
		Boolean res = SlotManager.getInstance().checkSlotIsTrash(slotInfo.getSlotId());
		// Trash slots never get box info allocated.
		if (res) {
			return;
		}

		SlotManager.getInstance().doAllocBoxInfoLocal(slotInfo);
	}

}
