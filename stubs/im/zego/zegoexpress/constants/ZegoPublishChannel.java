package im.zego.zegoexpress.constants;

// Stand-in for the Zego Express SDK (not served by any registry): publish channels.
public enum ZegoPublishChannel { MAIN }
