package im.zego.zegoexpress.entity;

// Stand-in for the Zego Express SDK (not served by any registry): engine profile.
public class ZegoEngineProfile {
}
