package com.mirilio.desktop.user;

/**
 * La session de bureau de cette machine. Son utilisateur est celui du système (le processus tourne
 * dans la session).
 */
public class DesktopManager {

	private static final DesktopManager INSTANCE = new DesktopManager();

	private DesktopManager() {
	}

	public static DesktopManager getInstance() {
		return INSTANCE;
	}

	public String getCurrentUser() {
		return System.getProperty("user.name", "");
	}
}
