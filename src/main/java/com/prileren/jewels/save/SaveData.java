/*
 * Which of the three offers have been bought, kept by SaveManager.
 */
package com.prileren.jewels.save;

public class SaveData {

	public boolean firstOfferBought;
	public boolean secondOfferBought;
	public boolean thirdOfferBought;
}
