package cn.garretix.sightplus.ResponseModel;

/**
 * The custom payload of a push message. No code reads its fields yet, so it holds none.
 */
public class PushCustome {
}
