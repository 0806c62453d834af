package com.raldador.race_ct.app;

import android.app.Activity;

import com.bridero.speed.xui.core.DialogListener;
import com.bridero.speed.xui.core.OverlayView;

public class SelectCarScreen extends Activity implements DialogListener {
	OverlayView overlayView;
	CarScene carScene;
	int pendingCarIndex;
	int requiredMoney;
	int currentMoney;
	boolean waitingForPurchase;

	public void postMode(int mode) {
	}

	public void closeDialog() {
	}

	void startRace() {
	}

	void sendClick(int id) {
	}

	void selectCar(int index) {
	}

	void requestPayment(int id) {
	}

	void buyCar(int index) {
	}

	void continueGame() {
	}

	void resumeGame() {
	}

	void selectVipCar() {
	}

	void handleRefresh(int code) {
	}

	void syncSelectedCar(int car) {
	}

	static void access$300(SelectCarScreen screen, int index, boolean fromStation) {
	}

	static void access$600(SelectCarScreen screen, int level) {
	}

	static void access$700(SelectCarScreen screen, boolean paid) {
	}

	static void access$800(SelectCarScreen screen) {
	}

	static void access$1200(SelectCarScreen screen) {
	}

	static void access$1300(SelectCarScreen screen, int index) {
	}

	static void access$1600(SelectCarScreen screen) {
	}

	static void access$1800(SelectCarScreen screen) {
	}

	static void access$2500(SelectCarScreen screen) {
	}

	static void access$2600(SelectCarScreen screen) {
	}

	static void access$2700(SelectCarScreen screen) {
	}
}
