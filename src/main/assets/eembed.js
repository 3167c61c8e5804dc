/* Injected by WebActivity after each page load (its format arguments are not used: a relative
   data-src resolves against the page's own address, as a browser does).
   Taps on a picture open the native image browser with every picture of the page. */
(function () {
	function abs(u) {
		if (!u) {
			return '';
		}
		var a = document.createElement('a');
		a.href = u;
		return a.href;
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
