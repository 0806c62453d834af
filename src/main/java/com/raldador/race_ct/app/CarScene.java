package com.raldador.race_ct.app;

final class CarScene {
	void setCar(int index) {
	}

	void setBuffVisible(boolean visible) {
	}

	void setStationVisible(boolean visible) {
	}

	void setTouchEnabled(boolean enabled) {
	}
}
