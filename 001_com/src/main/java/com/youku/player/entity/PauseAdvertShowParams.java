package com.youku.player.entity;

/**
 * 宿主为暂停广告给出的显示参数，经 YoukuScreenView 交给 PauseAdvertView 保存。
 */
public class PauseAdvertShowParams {
}
