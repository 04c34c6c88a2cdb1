package com.norvelor.encuratecore;

// A pager page that is told when it becomes the current one
public interface FragmentLifecycle
{
	void onResumeFragment();
}
