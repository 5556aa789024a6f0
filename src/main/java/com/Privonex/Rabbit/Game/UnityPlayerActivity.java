/*
 * Activity that inherits all Unity hosting and ad bridging unchanged from its parent.
 */
package com.Privonex.Rabbit.Game;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
