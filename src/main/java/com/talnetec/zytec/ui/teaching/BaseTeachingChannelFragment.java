package com.talnetec.zytec.ui.teaching;

import com.talnetec.zytec.ui.fragment.BaseFragment;

/**
 * Abstract BaseFragment subclass that declares no members of its own, serving as a shared
 * supertype.
 */
public abstract class BaseTeachingChannelFragment extends BaseFragment
{
}
