package com.ec.union.ecdialog.lib;

import com.bb.dialog.lib.OnPromptClickListener;

/**
 * Click callback of a {@link j} button: PromptDialog's callback under the library's name.
 */
public interface n extends OnPromptClickListener {
}
