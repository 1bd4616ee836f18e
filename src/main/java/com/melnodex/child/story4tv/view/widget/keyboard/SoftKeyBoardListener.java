package com.melnodex.child.story4tv.view.widget.keyboard;

/**
 * Called by SkbContainer when a key is committed or Back is pressed on the keyboard.
 */
public interface SoftKeyBoardListener {
    void onCommitText(SoftKey softKey);

    void onBack(SoftKey softKey);

    void onDelete(SoftKey softKey);
}
