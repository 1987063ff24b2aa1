// Stand-in for Unity's UnityPlayerNativeActivity, the activity that notifications open.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
