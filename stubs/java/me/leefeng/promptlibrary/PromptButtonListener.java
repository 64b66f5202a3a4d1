// Stand-in for the dialog library me.leefeng:promptlibrary (not served): button click callback.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
