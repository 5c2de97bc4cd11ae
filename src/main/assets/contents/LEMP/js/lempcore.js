/* LEMPCore: what the native side calls (javascript:LEMPCore.CallbackManager.responser(...),
   LEMPCore.EventManager.responser(...), LEMP.Device.Info = ...), and LEMPCore.call, which sends a
   plug-in request the way a page does: ldcc:/// + URL-encoded JSON {id, param}. */
var LEMP = { Device: {}, MStorage: {}, FStorage: {} };
var LEMPCore = {
    show: function (title, data) {
        var li = document.createElement('li');
        li.textContent = title + ' : ' + JSON.stringify(data);
        document.getElementById('log').appendChild(li);
    },
    call: function (id, param) {
        location.href = 'ldcc:///' + encodeURIComponent(JSON.stringify({ id: id, param: param || {} }));
    },
    CallbackManager: {
        responser: function (callback, data, serviceInfo) {
            LEMPCore.show('callback ' + callback.callback, data);
        }
    },
    EventManager: {
        responser: function (event, data) {
            LEMPCore.show('event ' + event.eventname, data);
            if (typeof onLEMPEvent === 'function') {
                onLEMPEvent(event.eventname, data);
            }
        }
    }
};
