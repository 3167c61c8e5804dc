/* Injected by WebActivity after each page load; the two format arguments are the app's server root.
   Taps on a picture open the native image browser with every picture of the page. */
(function () {
	var origin = '%s'.replace(/^([a-z]+:\/\/[^\/]+).*$/i, '$1');
	var root = '%s';
	function abs(u) {
		if (!u) {
			return '';
		}
		if (/^[a-z]+:/i.test(u)) {
			return u;
		}
		if (u.charAt(0) == '/') {
			return origin + u;
		}
		return root + u;
	}
	var imgs = document.getElementsByTagName('img');
	var srcs = [];
	var descs = [];
	for (var i = 0; i < imgs.length; i++) {
		srcs.push(abs(imgs[i].getAttribute('data-src')) || imgs[i].src);
		descs.push(imgs[i].alt || imgs[i].title || '');
		(function (k) {
			imgs[k].onclick = function () {
				window.onPageEventListener.displayImage(srcs[k], srcs, descs);
			};
		})(i);
	}
})();
