(function () {
    if (window.AlipayJSBridge) {
        return;
    }
    var callbacks = {};
    var seq = 0;

    function parse(data) {
        if (typeof data !== 'string') {
            return data;
        }
        try {
            return JSON.parse(data);
        } catch (e) {
            return data;
        }
    }

    window.AlipayJSBridge = {
        call: function (name, param, callback) {
            if (typeof param === 'function') {
                callback = param;
                param = {};
            }
            var id = 'JS_CB_' + (++seq);
            if (callback) {
                callbacks[id] = callback;
            }
            window.HainerBridge.postMessage(JSON.stringify({
                messageId: id, requestName: name, data: JSON.stringify(param || {}), greenChannel: true
            }));
        },
        _handleMessageFromNative: function (text) {
            var message = parse(text);
            if (message.type === 'response') {
                var callback = callbacks[message.messageId];
                delete callbacks[message.messageId];
                if (callback) {
                    callback(parse(message.data));
                }
            } else if (message.type === 'event') {
                var event = document.createEvent('Events');
                event.initEvent(message.eventName, false, false);
                event.data = parse(message.data);
                document.dispatchEvent(event);
            }
        }
    };
    var ready = document.createEvent('Events');
    ready.initEvent('AlipayJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
