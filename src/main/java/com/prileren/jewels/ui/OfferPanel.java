package com.prileren.jewels.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.prileren.jewels.save.SaveData;

/**
 * The three offers that JewelsActivity.useItem 17, 18 and 19 buy; the panel holds those not bought yet.
 */
public class OfferPanel extends Group {

	public static Button[] offerButtons;

	public OfferPanel(SaveData data) {
		boolean[] bought = { data.firstOfferBought, data.secondOfferBought, data.thirdOfferBought };
		offerButtons = new Button[3];
		for (int i = 0; i < offerButtons.length; i++) {
			offerButtons[i] = new Button();
			offerButtons[i].setBounds(20, 20 + i * 100, 200, 80);
			if (!bought[i]) {
				addActor(offerButtons[i]);
			}
		}
	}
}
