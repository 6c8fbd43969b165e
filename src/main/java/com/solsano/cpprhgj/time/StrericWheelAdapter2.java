package com.solsano.cpprhgj.time;

import com.solsano.cpprhgj.entity.Province;

import java.util.List;

/**
 * Wheel adapter for a list of provinces
 */
public class StrericWheelAdapter2 implements WheelAdapter {
	// province list
	 List<Province> pros;
	 
	 public StrericWheelAdapter2(List<Province> items){
		 this.pros = items;
	 }

	public List<Province> getPros() {
		return pros;
	}

	public void setPros(List<Province> pros) {
		// The old list is cleared before the swap, which also empties the list first passed to the
		// constructor, since it was kept by reference. The list already held is kept as it is.
		if (this.pros != pros) {
			this.pros.clear();
		}
		this.pros = pros;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index yields null.
		if (index >= 0 && index < getItemsCount()) {
			return pros.get(index).getRegion_name();
		}else{
			return null;
		}
	}

	@Override
	public int getItemsCount() {
		return pros.size();
	}

	@Override
	public int getMaximumLength() {
		// Fixed at 9 whatever the region names hold.
		return 9;
	}

}
