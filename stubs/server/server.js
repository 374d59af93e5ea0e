/*
 * Stand-in for the clinic backend that the app talks to, which can't be had here. It serves every
 * request the app makes, to /app/<name>/ with a form (query or POST body) and a JSON reply (the
 * handlers below, one a name), on a port of this machine, computing each reply from the request
 * and from the seed data in seed.json beside it, and keeps what the app changes in memory for its
 * run. Images are one plain placeholder under /img/; every image address in a reply, HTML text
 * included, is made absolute on this server.
 *
 *   node stubs/server/server.js [port]     (port 0 or none: a free one)
 *
 * It prints "listening on PORT" once it is up. GET /_state returns what it holds, for tests.
 */
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const state = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
state.smsCodes = {};
state.tokens = {};
state.answers = state.answers || {};
const placeholder = fs.readFileSync(path.join(__dirname, 'placeholder.png'));

// Form values may come URL-encoded, or raw with stray '%', '&' or '='; a piece without '='
// belongs to the value before it.
function decode(s) {
  s = s.replace(/\+/g, ' ');
  try { return decodeURIComponent(s); } catch (e) { return s; }
}
function parseForm(text, into) {
  let last = null;
  for (const piece of text.split('&')) {
    const eq = piece.indexOf('=');
    if (eq < 0) {
      if (last !== null && piece !== '') into[last] += '&' + decode(piece);
      continue;
    }
    last = decode(piece.slice(0, eq));
    into[last] = decode(piece.slice(eq + 1));
  }
  return into;
}

function user(id) { return state.users.find(u => u.id === Number(id)); }
function userByPhone(phone) { return state.users.find(u => u.phone === phone); }

// Image and file paths in the data, whole values or links inside HTML, point at this server.
function withHost(value, base) {
  if (typeof value === 'string') return value.replace(/(^|['"])\/img\//g, `$1${base}/img/`);
  if (Array.isArray(value)) return value.map(v => withHost(v, base));
  if (value && typeof value === 'object') {
    const out = {};
    for (const k of Object.keys(value)) out[k] = withHost(value[k], base);
    return out;
  }
  return value;
}

function productRow(p, withDesc) {
  const row = { ID: p.ID, name: p.name, price: p.price, regprice: p.regprice, image: p.image };
  if (withDesc) row.desc = p.desc;
  return row;
}

function bookingRow(b) {
  const row = { date: b.date, bookingid: b.bookingid, status: b.status, otherinfo: b.otherinfo };
  if (b.report) {
    row.package = b.package;
    row.testid = b.testid;
  }
  return row;
}

// The questionnaire of a booking: the template of the gender answered (or the user's), with
// the saved answers filled in. Multi-choice answers go back as arrays.
function questionnaire(booking) {
  const saved = state.answers[booking.bookingid] || {};
  const q = state.questionnaire;
  const owner = user(booking.userid);
  const answer = (name, fallback) => (name in saved ? saved[name] : fallback);
  const basic = q.basic.map(r => {
    const fallback = r.from ? owner[r.from] : r.answer;
    let a = answer(r.name, fallback);
    if (a === '' && r.from) a = fallback;
    const row = [r.question, r.type, r.name, a];
    if (r.options) row.push(r.options);
    return row;
  });
  const gender = basic[2][3] === '女' ? '女' : '男';
  const family = q.family.map(r => [r.question, 'multiple', r.name, answer(r.name, ''), r.options]);
  const personal = [];
  q.sections.forEach((section, s) => {
    if (s > 0) personal.push([section.title, 'title']);
    for (const r of section.rows) {
      if (r.only && r.only !== gender) continue;
      const multi = r.type === 'multiple' || r.type === 'checkbox';
      const row = [r.question, r.type, r.name, answer(r.name, multi ? [] : (r.answer || ''))];
      if (r.options) row.push(r.options);
      personal.push(row);
    }
  });
  return { basic, family, personal };
}

function saveAnswers(booking, form) {
  const q = state.questionnaire;
  const multi = new Set();
  q.family.forEach(r => multi.add(r.name));
  q.sections.forEach(s => s.rows.forEach(r => { if (r.type === 'multiple' || r.type === 'checkbox') multi.add(r.name); }));
  const saved = state.answers[booking.bookingid] = state.answers[booking.bookingid] || {};
  for (const [name, value] of Object.entries(form)) {
    if (['action', 'userid', 'bookingid', 'labID'].includes(name)) continue;
    if (value.startsWith('AAarrayAA')) {
      const rest = value.slice('AAarrayAA'.length);
      saved[name] = rest === '' ? [] : rest.split(',');
    } else {
      saved[name] = multi.has(name) && value === '' ? [] : value;
    }
  }
}

const handlers = {
  'app-home': () => ({ ads: state.ads }),

  'app-login': f => {
    const u = userByPhone((f.user_login || '').trim());
    if (!u) return { rc: -2, msg: '用戶不存在' };
    if (u.password !== f.password) return { rc: -1, msg: '密碼不正確' };
    return { rc: 0, msg: '登入成功', userid: u.id, name_zh: u.name_zh };
  },

  'app-account': f => {
    const mine = state.bookings.filter(b => b.userid === Number(f.userid));
    return {
      reservations: mine.filter(b => !b.report).map(bookingRow),
      reports: mine.filter(b => b.report).map(bookingRow),
    };
  },

  'app-bookings': f => {
    if (!user(f.userid)) return { msg: '用戶不存在' };
    if (f.action === 'book') {
      const id = state.bookings.reduce((m, b) => Math.max(m, b.bookingid), 0) + 1;
      const min = String(Number(f.bookingmin)).padStart(2, '0');
      state.bookings.push({
        bookingid: id, userid: Number(f.userid), status: '等待確定',
        date: `${f.bookingdate} ${Number(f.bookinghour)}:${min}`, otherinfo: f.otherinfo || '',
      });
      return { msg: '預約成功，請等待確定' };
    }
    if (f.action === 'cancel') {
      const i = state.bookings.findIndex(b => b.bookingid === Number(f.bookingid)
        && b.userid === Number(f.userid) && b.status === '等待確定');
      if (i < 0) return { msg: '找不到預約' };
      state.bookings.splice(i, 1);
      return { msg: '預約已取消' };
    }
    return { msg: '未知操作' };
  },

  'app-basicinfo': f => {
    const u = user(f.userid);
    if (!u) return { rc: -2, msg: '用戶不存在' };
    if (f.action === 'update') {
      if (f.email !== undefined && !/^[^@\s]+@[^@\s]+$/.test(f.email)) return { rc: -1, msg: '電子郵件不正確' };
      for (const k of ['name_zh', 'name_en', 'email']) if (f[k] !== undefined) u[k] = f[k];
      return { rc: 0, msg: '資料修改成功' };
    }
    if (f.action === 'changepsw') {
      if (u.password !== f.op) return { rc: -1, msg: '舊密碼不正確' };
      if (!f.pw1 || f.pw1 !== f.np1) return { rc: -3, msg: '新密碼不一致' };
      u.password = f.pw1;
      return { rc: 0, msg: '密碼修改成功' };
    }
    return { name_zh: u.name_zh, name_en: u.name_en, email: u.email };
  },

  'sms-verify': f => {
    const phone = (f.phone || '').trim();
    if (f.action === 'getsms') {
      if (!/^[0-9]{8,11}$/.test(phone)) return { rc: -1, code: '' };
      if (!userByPhone(phone)) return { rc: -2, code: '' };
      const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
      state.smsCodes[phone] = code;
      console.log(`SMS to ${phone}: ${code}`);
      return { rc: 0, code: 'sent' };
    }
    if (f.action === 'resetpw') {
      const u = userByPhone(phone);
      if (!u) return { rc: -2 };
      if (!state.smsCodes[phone] || state.smsCodes[phone] !== f.code) return { rc: -1 };
      delete state.smsCodes[phone];
      u.password = f.np;
      return { rc: 0 };
    }
    return { rc: -9 };
  },

  'send-notification': f => {
    state.tokens[Number(f.userid) || 0] = f.token;
    return { rc: 0 };
  },

  'app-get-content': f => ({ html: state.pages[f.title] || '' }),

  'app-about': () => ({ data: state.doctors }),

  'app-get-categories': () => ({ productCat: state.categories }),

  'app-get-products': f => {
    if (f.id !== undefined) {
      return { products: state.products.filter(p => p.ID === Number(f.id)).map(p => productRow(p, true)) };
    }
    return { products: state.products.filter(p => p.cat === Number(f.catcode)).map(p => productRow(p, false)) };
  },

  'app-get-woocommerce': f => {
    const u = user(f.userid);
    const billing = {};
    for (const k of state.billingKeys) billing[k] = u && u.billing[k] !== undefined ? u.billing[k] : '';
    billing.shipping = state.shipping;
    return billing;
  },

  'app-get-address': f => {
    if (f.country !== undefined) return { address: state.states[f.country] || [] };
    return { address: state.countries };
  },

  'app-questionnaire': f => {
    const b = state.bookings.find(x => x.bookingid === Number(f.bookingid) && x.userid === Number(f.userid));
    if (!b) return { basic: [], family: [], personal: [] };
    if (f.action === 'save') {
      saveAnswers(b, f);
      return { rc: 0, msg: '儲存成功' };
    }
    return questionnaire(b);
  },

  'app-final-report': f => {
    const b = state.bookings.find(x => x.bookingid === Number(f.bookingid) && x.userid === Number(f.userid));
    if (!b || !b.report) return { data: { lab: {}, screen: {}, questionnaire: { data: [], reco: {} }, images: {}, summary: {} } };
    return { data: state.reports[b.report] };
  },
};

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const base = `http://${req.headers.host}`;
  if (url.pathname.startsWith('/img/')) {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    res.end(placeholder);
    return;
  }
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let reply;
    if (url.pathname === '/_state') {
      reply = state;
    } else {
      const form = parseForm(url.search.slice(1), {});
      parseForm(Buffer.concat(chunks).toString('utf8'), form);
      const name = url.pathname.replace(/^\/app\//, '').replace(/\/$/, '');
      reply = handlers[name] ? handlers[name](form) : { rc: -404, msg: 'unknown path' };
    }
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(withHost(reply, base)));
  });
});

server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log(`listening on ${server.address().port}`);
});
