/*
 * Stand-in for EasyDialog's EasyDialog (library not served): the dialog type the builders return.
 */
package kale.ui.view.dialog;

public abstract class EasyDialog extends BaseEasyDialog {
}
