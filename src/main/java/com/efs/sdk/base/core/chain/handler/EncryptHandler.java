/*
 * Encrypts string packet bodies with the global secret and then forwards them. It uses the
 * ILogEncryptAction from the global environment when one is set and DefaultLogEncryptAction
 * otherwise. On success the body is replaced and encryptMode is set to the action's getDeVal
 * value; on a null result the packet goes on unencrypted. Packets whose mode is not 1, two
 * specific log types, priority-1 packets not marked sent, and file packets are forwarded
 * untouched.
 */
package com.efs.sdk.base.core.chain.handler;

import com.efs.sdk.base.core.chain.DefaultLogEncryptAction;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.model.LogPacket;
import com.efs.sdk.base.processor.action.ILogEncryptAction;

/**
 * 对日志进行加密的处理类
 */
public final class EncryptHandler extends LogHandler {
    private ILogEncryptAction encrypt;

    @Override
    public void handle(LogPacket packet) {
        if (shouldPassThrough(packet)) {
            forward(packet);
        } else {
            byte[] res = encrypt.encrypt(ControllerCenter.getGlobalEnvStruct().getSecret(), packet.body);
            if (res != null) {
                packet.setBody(res);
                // setEncryptMode also recomputes meta.length. With the default action the mode
                // becomes 2, so this handler skips the packet if it passes through again.
                packet.setEncryptMode(encrypt.getDeVal());
            }
            forward(packet);
        }

    }

    public EncryptHandler() {
        // The action is read only here, so changing the global environment later does not affect a
        // handler that already exists.
        if (ControllerCenter.getGlobalEnvStruct().getLogEncryptAction() == null) {
            encrypt = new DefaultLogEncryptAction();
        } else {
            encrypt = ControllerCenter.getGlobalEnvStruct().getLogEncryptAction();
        }
    }

    // 加密方式不为 1、特定日志类型、优先级为 1 且未标记上报或文件类型的日志不加密
    private static boolean shouldPassThrough(LogPacket packet) {
        return 1 != packet.meta.encryptMode || decode(0, 2, 4685).equals(packet.meta.typeName)
            || decode(2, 11, 5299).equals(packet.meta.typeName)
            || (1 == packet.meta.priority && !packet.state.sent)
            || 1 == packet.meta.bodyType;
    }

    // 按异或密钥还原 strings 中的字符串
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {4666,4652,5312,5319,5330,5313,5319,5315,5334,5313,5333};
}
