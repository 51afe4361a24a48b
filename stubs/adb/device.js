// Stand-in for the phone's Wireless debugging service, which adb talks to on a device (none is here):
// `node device.js PAIRING_PORT CONNECT_PORT CODE` listens on both loopback ports. The pairing port takes
// "PAIR <code>" and answers "OK <guid>" when the code is CODE (the client is then paired) or "FAIL";
// the connect port takes "CONNECT" or "STATE" and answers "device" for a paired client, else "unauthorized".
const net = require('net');
const [pairingPort, connectPort, code] = [Number(process.argv[2]), Number(process.argv[3]), process.argv[4]];
let paired = false;
const guid = 'adb-standin-' + process.pid;

function serve(port, answer) {
  net.createServer((socket) => {
    let buffer = '';
    socket.on('data', (chunk) => {
      buffer += chunk;
      const end = buffer.indexOf('\n');
      if (end < 0) return;
      socket.end(answer(buffer.slice(0, end).trim().split(' ')) + '\n');
    });
  }).listen(port, '127.0.0.1', () => console.log(`listening ${port}`));
}

serve(pairingPort, ([verb, given]) => {
  if (verb !== 'PAIR') return 'FAIL';
  paired = given === code;
  return paired ? `OK ${guid}` : 'FAIL';
});
serve(connectPort, ([verb]) => (verb === 'CONNECT' || verb === 'STATE') && paired ? 'device' : 'unauthorized');
