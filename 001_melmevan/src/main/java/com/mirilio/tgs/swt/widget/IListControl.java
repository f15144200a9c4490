package com.mirilio.tgs.swt.widget;

import org.eclipse.swt.widgets.Control;

/**
 * Groupe de contrôles activés ensemble.
 */
public interface IListControl {
	java.util.List<Control> getList();
}
