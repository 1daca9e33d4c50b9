// Run in each page after it loads: one function per key of the client's api_dcs_call_func.
function dcs_open_url(url) {
	return api_dcs_call_func('open_url', url);
}

function dcs_open_new_url(url) {
	return api_dcs_call_func('open_new_url', url);
}

// cookieStream is the cookie store answered by the last post (plain Base64): the client reads it URL-encoded.
function dcs_client_post(url, cookieStream, dataStream) {
	return api_dcs_call_func('client_post', url, encodeURIComponent(cookieStream || ''), dataStream);
}

function dcs_check_version() {
	return api_dcs_call_func('check_version');
}
