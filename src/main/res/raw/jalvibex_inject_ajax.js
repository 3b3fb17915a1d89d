/*
 * Reports the requests that the page sends itself (XMLHttpRequest and fetch) to the library's
 * JavaScript interface JalvibexNetworkJsListener.onAjaxEvent, as JSON: timestamp (ms), type
 * (Before, Complete or Error), requestId, url, method, status and body (cut to
 * MAX_BODY_DATA_LENGTH characters). The library joins the lines of this file with spaces and
 * drops those that start with two slashes: every statement ends with a semicolon, and there are
 * no line comments.
 */
(function () {
    var listener = window.JalvibexNetworkJsListener;
    var nextId = 0;
    if (!listener) {
        return;
    }
    function cut(body) {
        if (typeof body !== 'string') {
            return null;
        }
        return body.length > MAX_BODY_DATA_LENGTH ? body.substring(0, MAX_BODY_DATA_LENGTH) : body;
    }
    function report(event) {
        event.timestamp = Date.now();
        event.source = 'ajax';
        try {
            listener.onAjaxEvent(JSON.stringify(event));
        } catch (error) {
            if (jalvibexIsDebug) {
                console.log('jalvibex: ' + error);
            }
        }
    }
    var open = XMLHttpRequest.prototype.open;
    XMLHttpRequest.prototype.open = function (method, url) {
        this.jalvibexRequest = {requestId: 'ajax-' + (++nextId), method: String(method), url: String(url)};
        return open.apply(this, arguments);
    };
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.send = function (body) {
        var xhr = this;
        var request = xhr.jalvibexRequest;
        if (request) {
            report({type: 'Before', requestId: request.requestId, method: request.method, url: request.url, body: cut(body)});
            xhr.addEventListener('loadend', function () {
                var text = xhr.responseType === '' || xhr.responseType === 'text' ? xhr.responseText : null;
                report({type: xhr.status > 0 ? 'Complete' : 'Error', requestId: request.requestId, method: request.method,
                    url: request.url, status: xhr.status, body: cut(text)});
            });
        }
        return send.apply(this, arguments);
    };
    if (window.fetch) {
        var fetch = window.fetch;
        window.fetch = function (input, init) {
            var request = {requestId: 'fetch-' + (++nextId), method: String((init && init.method) || (input && input.method) || 'GET'),
                url: String((input && input.url) || input)};
            report({type: 'Before', requestId: request.requestId, method: request.method, url: request.url, body: cut(init && init.body)});
            return fetch.apply(this, arguments).then(function (response) {
                report({type: 'Complete', requestId: request.requestId, method: request.method, url: request.url, status: response.status});
                return response;
            }, function (error) {
                report({type: 'Error', requestId: request.requestId, method: request.method, url: request.url, description: String(error)});
                throw error;
            });
        };
    }
})();
