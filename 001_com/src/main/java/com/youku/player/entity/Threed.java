package com.youku.player.entity;

/**
 * 播放信息中的 3D 视频信息（threed 字段），播放器不读取其内容。
 */
public class Threed {
}
